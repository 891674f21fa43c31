/*
 * Slides RecyclerView items into place from 80 dp below, or from 80 dp to the right in horizontal
 * lists, as they attach. Only items at a higher adapter position than the last one handled are
 * animated. For the first 300 ms, items are either hidden and revealed one by one with a
 * per-position delay, or only recorded as already seen. After that, new items animate at once.
 * mLastPosition and the shared Handler carry this state between attach calls, and detaching a view
 * stops its animation.
 */
package elreno.view.described;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.Arrays;
import java.util.List;

import elreno.view.EndPageView;
import elreno.view.ElrenoAdapterAnimation;

/**
 * This is an implementation of {@link ElrenoAdapterAnimation} to handle animations when a RecyclerView attaches and detaches views.
 * <p>
 * Some lists will contain items that are blacklisted from this type of animation, i.e. {@link SimpleDataRowView}.
 * These are never animated.
 */

public class ElrenoRecyclerAnimateUpAnimationIMPL implements ElrenoAdapterAnimation {
    private static final int ANIMATE_DISTANCE_DP = 80;
    private static final int ANIMATE_TIME = 225;
    private static final int INITIAL_ANIM_DELAY = 300;
    private static final int VIEW_ANIM_DELAY = 20;
    private static List<Class<? extends DescribedView<? extends ViewDescriptor>>> BLACKLISTED_CLASSES = Arrays.asList(
            SimpleDataRowView.class,
            EndPageView.class
    );

    private int mAnimateDistance;
    private int mLastPosition = 0;
    private int mOrientation = RecyclerView.VERTICAL;

    private boolean mAnimateNewViews;
    private boolean mStaggerInitial = true;

    private Handler mHandler = new Handler();

    public ElrenoRecyclerAnimateUpAnimationIMPL(Context context, int orientation, boolean staggerInitial) {
        mOrientation = orientation;
        mStaggerInitial = staggerInitial;
        // Converts 80 dp to pixels for the screen density, for example 160 px at density 2.0; the
        // int cast truncates any fraction.
        mAnimateDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ANIMATE_DISTANCE_DP, context.getResources().getDisplayMetrics());
    }

    public ElrenoRecyclerAnimateUpAnimationIMPL(Context context) {
        this(context, RecyclerView.VERTICAL, true);
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        final int adapterPosition = holder.getAdapterPosition();

        // Until a posted callback runs, each attach posts another one; every one of them sets the
        // flag, so new views animate from about 300 ms after the first attach.
        if (!mAnimateNewViews) {
            mHandler.postDelayed(() -> mAnimateNewViews = true, INITIAL_ANIM_DELAY);
        }

        if (mAnimateNewViews) {
            startAnimation(holder, adapterPosition);
        } else if (mStaggerInitial) {
            holder.itemView.setVisibility(View.GONE);

            // Position 5, for example, is revealed and animated after 5 × 20 = 100 ms, so items
            // appear in order.
            mHandler.postDelayed(() -> {
                holder.itemView.setVisibility(View.VISIBLE);
                startAnimation(holder, adapterPosition);
            }, adapterPosition * VIEW_ANIM_DELAY);
        } else {
            // Without staggering, initial items only raise the threshold, so they and anything
            // before them never animate later.
            mLastPosition = adapterPosition;
        }
    }

    private void startAnimation(RecyclerView.ViewHolder holder, int adapterPosition) {
        // mLastPosition starts at 0, so position 0 never animates, and scrolling back to lower
        // positions shows no motion.
        if (adapterPosition > mLastPosition) {
            View view = holder.itemView;
            // contains compares exact runtime classes, so subclasses of the listed classes are
            // still animated.
            if (!BLACKLISTED_CLASSES.contains(view.getClass())) {
                //determine direction of animation based on orientation
                int deltaX = (mOrientation == RecyclerView.HORIZONTAL ? mAnimateDistance : 0);
                int deltaY = (mOrientation == RecyclerView.VERTICAL ? mAnimateDistance : 0);
                // Starts offset by the distance on one axis and ends at the view's normal place.
                TranslateAnimation translateAnimation = new TranslateAnimation(deltaX, 0, deltaY, 0);
                translateAnimation.setInterpolator(new DecelerateInterpolator());
                translateAnimation.setDuration(ANIMATE_TIME);
                view.startAnimation(translateAnimation);
            }
            // The position is recorded even for listed classes, so they still raise the threshold.
            mLastPosition = adapterPosition;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops a slide still running, so a recycled view is not shown partway through an old
        // animation.
        holder.itemView.clearAnimation();
    }
}
