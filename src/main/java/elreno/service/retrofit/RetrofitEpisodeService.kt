/*
 * Declares one Retrofit GET endpoint, relative to the base URL, that fills orgId and episodeId
 * into the path and yields an EpisodeDescriptor.
 */
package elreno.service.retrofit

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface RetrofitEpisodeService {

    @GET("edge/organizations/{orgId}/episodes/{episodeId}")
    fun getEpisode(@Path("orgId") orgId: String, @Path("episodeId") episodeId: String): Call<EpisodeDescriptor>
}
