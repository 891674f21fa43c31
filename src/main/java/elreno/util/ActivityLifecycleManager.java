/*
 * Counts resumed activities through lifecycle callbacks, adding one on each resume and taking one
 * away on each pause. The single shared instance reports a screen in front while the count is
 * above zero. It counts only after it is registered as the application's lifecycle callbacks, and
 * its other callbacks do nothing.
 */
package elreno.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether one of the app's screens is in the foreground (resumed).
 */
public final class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    /**
     * For example, one resumed screen gives 1, and after that screen pauses the count is 0 and
     * isActivityVisible turns false.
     */
    private int mResumedActivities;

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    public boolean isActivityVisible() {
        return mResumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mResumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
