package elreno.module.main;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sportinginnovations.elreno.core.R;

import elreno.ElrenoConfig;
import elreno.setting.ElrenoSettings;
import retrofit2.Response;

/**
 * Shows errors to the user, and debug messages while they are turned on in the settings.
 */
public final class ElrenoLogger {

    private ElrenoLogger() {
    }

    public static void showDebugMessage(Context context, String message) {
        Log.d(ElrenoConfig.FAN_360_LOG_TAG, String.valueOf(message));
        if (ElrenoSettings.INSTANCE.getShowDebugMessages(context)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showDebugMessage(Context context, Response<?> response) {
        showDebugMessage(context, response == null ? "No response"
                : "HTTP " + response.code() + " " + response.message() + " " + response.raw().request().url());
    }

    public static void showGenericError(Context context, Throwable throwable) {
        Log.e(ElrenoConfig.FAN_360_LOG_TAG, "Request failed", throwable);
        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show();
    }

    public static void showOopsError(Context context) {
        Toast.makeText(context, R.string.oops_error, Toast.LENGTH_SHORT).show();
    }
}
