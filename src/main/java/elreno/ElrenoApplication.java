package elreno;

import android.app.Application;

import elreno.providers.ElrenoConfigProvider;
import elreno.util.ActivityLifecycleManager;
import elreno.util.imageLoader.ImageLoaderWrapper;

/**
 * Registers the activity lifecycle tracking and prepares the image loader and the organisation's
 * main config that every screen uses.
 */
public class ElrenoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        ImageLoaderWrapper.getLoader(this);
        ElrenoConfigProvider.getInstance(this).getMainConfig();
    }
}
