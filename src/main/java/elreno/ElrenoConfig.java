package elreno;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.sportinginnovations.elreno.core.R;

/**
 * Build-time configuration of the app: colours, server addresses, headers and deep-link schemes.
 */
public final class ElrenoConfig {
    public static final String FAN_360_LOG_TAG = "Fan360";
    /**
     * 1 is a development build (debug messages and HTTP logging on by default), 0 a release build.
     */
    private static final int APP_BUILD_ENVIRONMENT = 1;

    private ElrenoConfig() {
    }

    public static int callToActionColor(Context context) {
        return ContextCompat.getColor(context, R.color.call_to_action);
    }

    public static String fan360ContentUrl(Context context) {
        return context.getString(R.string.fan360_content_url);
    }

    public static String fan360CoreUrl(Context context) {
        return context.getString(R.string.fan360_core_url);
    }

    public static String fan360ApiVersionHeader(Context context) {
        return context.getString(R.string.fan360_api_version);
    }

    /**
     * The app's header value for the server; none is configured in this build.
     */
    public static String fan360CoreAuthenticationHeader() {
        return "";
    }

    public static String currentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getBaseDeepLinkScheme() {
        return "elreno";
    }

    public static String getAuthenticatedDeepLinkScheme() {
        return getBaseDeepLinkScheme() + "-auth";
    }

    public static int retrieveAppBuildEnvironment() {
        return APP_BUILD_ENVIRONMENT;
    }
}
