package elreno.module.images;

import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pinch zoom of a view between 1x and 4x; a double tap switches between 1x and 2x.
 */
public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final View mView;
    private float mScaleFactor;
    /**
     * True while the view is scaled above 1x.
     */
    public boolean mIsZoomed;

    public ScaleListener(Float scaleFactor, View view) {
        mScaleFactor = scaleFactor;
        mView = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamped, so pinching on past either bound keeps the scale at that bound.
        setScale(Math.max(MIN_SCALE, Math.min(mScaleFactor * detector.getScaleFactor(), MAX_SCALE)));
        return true;
    }

    public void doubleTapped() {
        setScale(mIsZoomed ? MIN_SCALE : DOUBLE_TAP_SCALE);
    }

    private void setScale(float scale) {
        mScaleFactor = scale;
        mView.setScaleX(scale);
        mView.setScaleY(scale);
        mIsZoomed = scale > MIN_SCALE;
    }
}
