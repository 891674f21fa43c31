package elreno.module.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import elreno.setting.ElrenoSettings;

public class ElrenoExoPlayerHelper {

    /**
     * Videos play by themselves on Wi-Fi, and on other networks only when the user allowed
     * autoplay on mobile data.
     */
    public static boolean shouldAutoPlay(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connectivityManager != null) ? connectivityManager.getActiveNetworkInfo() : null;
        boolean onWifi = networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        return onWifi || ElrenoSettings.INSTANCE.getAutoPlayOnMobile(context);
    }
}
