package elreno.service.retrofit;

import com.sportinginnovations.elreno.fan360.config.MainElrenoConfig;
import com.sportinginnovations.elreno.fan360.config.ViewDescriptorConfig;
import com.sportinginnovations.elreno.fan360.config.screen.ScreenPromptDescriptor;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The organisation's and its fans' documents on the server.
 */
public interface RetrofitOrganizationService {

    @GET("edge/customers/{customerId}/screens/{screenId}")
    Call<ScreenPromptDescriptor> getScreenPromptById(@Path("customerId") String customerId, @Path("screenId") String screenId, @QueryMap Map<String, String> args);

    @PUT("edge/customers/{customerId}/screens/{screenId}")
    Call<ResponseBody> updateScreenPrompt(@Path("customerId") String customerId, @Path("screenId") String screenId, @Body ScreenPromptDescriptor screen);

    @GET("edge/organizations/{orgId}/pages/{key}")
    Call<ViewDescriptorConfig> getPage(@Path("orgId") String orgId, @Path("key") String key);

    @GET("edge/organizations/{orgId}/config")
    Call<MainElrenoConfig> getMainConfig(@Path("orgId") String orgId);
}
