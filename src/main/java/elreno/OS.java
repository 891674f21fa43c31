/*
 * Static checks of the running platform's API level; hasLollipopLevel21 is true on API 21 and
 * above.
 */
package elreno;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class OS {

    private OS() {
    }

    public static boolean hasLollipopLevel21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
