package elreno.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.util.function.Consumer;

import elreno.module.main.ElrenoLogger;
import elreno.service.retrofit.RetrofitEpisodeService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the local "showPlayer" broadcast (carrying the play-episode URI, whose "id" query
 * value is the episode id) and the "hidePlayer" broadcast. The episode is fetched from the server
 * before it is handed to showPlayer.
 */
public class RadioBroadcastReceiver extends BroadcastReceiver {

    public static final String SHOW_PLAYER = "showPlayer";
    public static final String HIDE_PLAYER = "hidePlayer";
    /**
     * The URI travels as an extra: the receiver's filter names no data, so an intent with data
     * would not match it.
     */
    private static final String EPISODE_URI = "episodeUri";

    private final Consumer<EpisodeDescriptor> mShowPlayer;
    private final Runnable mHidePlayer;

    public RadioBroadcastReceiver(Consumer<EpisodeDescriptor> showPlayer, Runnable hidePlayer) {
        mShowPlayer = showPlayer;
        mHidePlayer = hidePlayer;
    }

    public static Intent buildShowPlayerIntent(Uri episodeUri) {
        return new Intent(SHOW_PLAYER).putExtra(EPISODE_URI, episodeUri);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SHOW_PLAYER.equals(intent.getAction())) {
            Uri episodeUri = intent.getParcelableExtra(EPISODE_URI);
            fetchEpisode(context, episodeUri.getQueryParameter("id"));
        } else if (HIDE_PLAYER.equals(intent.getAction())) {
            mHidePlayer.run();
        }
    }

    private void fetchEpisode(final Context context, String episodeId) {
        RetrofitEpisodeService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(context, RetrofitEpisodeService.class);
        service.getEpisode(RetrofitFan360ServiceProvider.getOrganizationId(context), episodeId)
                .enqueue(new Callback<EpisodeDescriptor>() {
                    @Override
                    public void onResponse(Call<EpisodeDescriptor> call, Response<EpisodeDescriptor> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            mShowPlayer.accept(response.body());
                        } else {
                            ElrenoLogger.showDebugMessage(context, response);
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<EpisodeDescriptor> call, Throwable t) {
                        ElrenoLogger.showGenericError(context, t);
                    }
                });
    }
}
