/*
 * Puts the title on the support action bar when the activity has one, and otherwise falls back to
 * the activity's own window title.
 */
package elreno.util;

import androidx.appcompat.app.ActionBar;

import elreno.module.ElrenoActivity;

/**
 * Sets a screen's title in its action bar.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    public static void setTitle(ElrenoActivity activity, String title) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }
}
