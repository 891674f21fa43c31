package elreno.view;

import android.view.View;

/**
 * Shows and hides a progress view.
 */
public class ElrenoProgressBarImpl {
    private static final long SHOW_DELAY_MS = 500;

    private final View mView;
    private final Runnable mShowRunnable = this::show;

    public ElrenoProgressBarImpl(View view) {
        mView = view;
    }

    public void show() {
        mView.removeCallbacks(mShowRunnable);
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the view after a short delay, so work that ends quickly shows no progress. A hide
     * within the delay cancels it.
     */
    public void showWithDelay() {
        mView.removeCallbacks(mShowRunnable);
        mView.postDelayed(mShowRunnable, SHOW_DELAY_MS);
    }

    public void hide() {
        mView.removeCallbacks(mShowRunnable);
        mView.setVisibility(View.GONE);
    }
}
