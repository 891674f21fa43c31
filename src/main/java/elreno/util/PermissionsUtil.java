package elreno.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtil {

    /**
     * Asks for the permission after showing why it is needed. The answer arrives in the
     * activity's onRequestPermissionsResult with the request code; a permission already held is
     * reported there at once, without a message.
     */
    public static void showPermissionsRequestMessage(Activity activity, String permission, @StringRes int message, int requestCode) {
        String[] permissions = new String[]{permission};
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        ActivityCompat.requestPermissions(activity, permissions, requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
