package elreno.module;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

/**
 * Root of the app's screens.
 */
public abstract class BaseElrenoActivity extends AppCompatActivity {

    /**
     * @return true while the screen is started, so back handling (which may commit fragment
     * transactions) is safe; otherwise the screen is simply finished
     */
    public boolean elrenoIsStarted() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }
}
