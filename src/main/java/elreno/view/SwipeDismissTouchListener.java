/*
 * Turns a stream of touches into a sideways swipe. ACTION_DOWN records the start point and, if
 * dismissal is allowed, starts a velocity tracker. ACTION_MOVE decides once whether the gesture is
 * a swipe, then drags and fades the view. ACTION_UP or ACTION_CANCEL chooses between dismissing
 * and sliding back, and reset then clears the shared state. A non-null tracker marks a gesture in
 * progress, so every later branch is skipped when it is null. Dismissal ends in performDismiss,
 * after the slide-out animation finishes.
 */
package elreno.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be swiped away sideways. A swipe past half the view's width, or a fling, slides it
 * out and calls onDismiss; a shorter swipe slides it back. Touches that are not horizontal swipes
 * are left to the view, so its click still works.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    /**
     * Used for the slide-out and slide-back animations alike.
     */
    private static final long ANIMATION_TIME_MS = 200;

    private final View mView;
    private final Object mToken;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast flick counts as a fling; a slower
        // release is judged by the half-width distance rule alone.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        // Caps the speed that computeCurrentVelocity reports.
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates throughout, because the view itself moves with the finger.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                // A view that may not be dismissed is never tracked, so it cannot be swiped.
                if (mCallbacks.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returning false leaves the down to the view's own handling, so a plain tap can
                // still become a click.
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                // A swipe starts once the finger has moved more than the slop sideways and less
                // than half that far vertically. For example, with a slop of 24, a move of 30
                // across and 10 down starts a swipe, while 30 across and 20 down does not.
                if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // The view is told the touch is over, so it does not also click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    // Alpha falls linearly to zero at half the width. On a 400 px view, a 100 px
                    // drag gives 0.5, and 200 px or more gives 0.
                    mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mView.getWidth())));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }
                boolean swiped = mSwiping;
                float deltaX = event.getRawX() - mDownX;
                mVelocityTracker.addMovement(event);
                // Velocity is in pixels per second, capped at mMaxFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance is checked first: past half the width, the side follows the drag.
                // Otherwise a fast, mostly horizontal fling that moves the same way as the drag
                // dismisses toward the fling's side. A fling back against the drag slides the view
                // back instead.
                if (Math.abs(deltaX) > mView.getWidth() / 2f && swiped) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (swiped && absVelocityX >= mMinFlingVelocity && absVelocityY < absVelocityX
                        && (velocityX < 0) == (deltaX < 0)) {
                    dismiss = true;
                    dismissRight = velocityX > 0;
                }
                if (dismiss) {
                    // The view slides a full width off that side, and performDismiss runs only
                    // when the animation ends.
                    mView.animate()
                            .translationX(dismissRight ? mView.getWidth() : -mView.getWidth())
                            .alpha(0)
                            .setDuration(ANIMATION_TIME_MS)
                            .withEndAction(this::performDismiss)
                            .start();
                } else if (swiped) {
                    mView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME_MS).start();
                }
                // State is cleared at once rather than after the animation, so a new gesture can
                // begin while the view is still moving.
                reset();
                // The up is consumed only after a swipe, so taps still reach the view as clicks.
                return swiped;
            }

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    mView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME_MS).start();
                }
                reset();
                break;
        }
        return false;
    }

    /**
     * Must only run while a tracker exists; every caller checks for null first.
     */
    private void reset() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mSwiping = false;
        mDownX = 0;
        mDownY = 0;
    }

    /**
     * Tells the callbacks, then puts the view back in place for when it is shown again.
     */
    private void performDismiss() {
        // The callback runs while the view is still off-screen and transparent; it is restored
        // only afterwards.
        mCallbacks.onDismiss(mView, mToken);
        mView.setTranslationX(0);
        mView.setAlpha(1);
    }
}
