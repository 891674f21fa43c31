package elreno.providers;

import android.content.Context;

import com.sportinginnovations.elreno.fan360.config.MainElrenoConfig;

import elreno.service.retrofit.RetrofitOrganizationService;
import elreno.service.retrofit.provider.RetrofitFan360ServiceProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The organisation's main config, asked from the server once and kept once it arrives.
 */
public final class ElrenoConfigProvider implements Callback<MainElrenoConfig> {
    private static ElrenoConfigProvider sInstance;
    private final Context mContext;
    private MainElrenoConfig mMainConfig;
    private boolean mLoading;

    private ElrenoConfigProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ElrenoConfigProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ElrenoConfigProvider(context);
        }
        return sInstance;
    }

    /**
     * @return the config, or null until it has arrived (the first call asks for it)
     */
    public MainElrenoConfig getMainConfig() {
        if (mMainConfig == null && !mLoading) {
            RetrofitOrganizationService service = RetrofitFan360ServiceProvider.getRetrofitServiceForClass(mContext, RetrofitOrganizationService.class);
            if (service != null) {
                mLoading = true;
                service.getMainConfig(RetrofitFan360ServiceProvider.getOrganizationId(mContext)).enqueue(this);
            }
        }
        return mMainConfig;
    }

    @Override
    public void onResponse(Call<MainElrenoConfig> call, Response<MainElrenoConfig> response) {
        mLoading = false;
        if (response.isSuccessful()) {
            mMainConfig = response.body();
        }
    }

    @Override
    public void onFailure(Call<MainElrenoConfig> call, Throwable t) {
        mLoading = false;
    }
}
