/*
 * Stacks three children in order: the header, a horizontal RecyclerView and a row of dots.
 * Subclasses call setUpHeader and initDots from their init and supply the two analytics hooks. The
 * scroll listener keeps the highlighted dot in step with getCurrentPosition and detects reaching
 * the right end. The two flags are only ever set to true, so each analytics event fires at most
 * once per view instance. A pool passed to setRecycledViewPool lets several such lists share
 * recycled rows.
 */
package elreno.view.described;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import elreno.ElrenoConfig;
import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;
import elreno.view.SharedRecyclerViewPool;

/**
 * A described view with a header (title and see-all link), a horizontal list and page dots under
 * it. The swipe event is sent on the first drag of the list and the swipe-end event the first
 * time its end is reached, by scrolling or through {@link OnEndReachedListener}.
 */
public abstract class HorizontalScrollingWidget<T extends ViewDescriptor> extends DescribedView<T>
        implements SharedRecyclerViewPool, OnEndReachedListener {
    /**
     * Converted to pixels in initDots; the gap between dots equals one dot size.
     */
    private static final int DOT_SIZE_DP = 8;

    protected RecyclerView mRecyclerView;

    private final LinearLayout mHeaderView;
    private final TextView mTitleView;
    private final TextView mSeeAllView;
    private final LinearLayout mDotsView;
    /**
     * Set on the first drag, so later drags send no swipe event.
     */
    private boolean mSwipeSent;
    /**
     * Shared by scrolling and outside callers of onEndReached, so whichever comes first sends the
     * one swipe-end event.
     */
    private boolean mSwipeEndSent;

    public HorizontalScrollingWidget(Context context) {
        this(context, null);
    }

    public HorizontalScrollingWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int margin = getResources().getDimensionPixelSize(R.dimen.normal_view_margin);

        // Header: the title on the left, the see-all link on the right. Hidden until set up.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        // The bottom padding is half the margin, which keeps the header close to the list below
        // it.
        mHeaderView.setPadding(margin, margin, margin, margin / 2);
        mHeaderView.setVisibility(GONE);

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mHeaderView.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mSeeAllView = new TextView(context);
        mSeeAllView.setTextColor(ElrenoConfig.callToActionColor(context));
        mHeaderView.addView(mSeeAllView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(getLayoutManager(context));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a drag by the user counts, not a settle or a programmatic scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !mSwipeSent) {
                    mSwipeSent = true;
                    sendSwipeGAEvent();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so the highlighted dot moves as the list moves.
                selectDot(getCurrentPosition());

                // dx > 0 requires a rightward scroll, so drifting left while at the end does not
                // count as reaching it.
                if (dx > 0 && !recyclerView.canScrollHorizontally(1)) {
                    onEndReached();
                }
            }
        });
        addView(mRecyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Page dots: hidden until initDots.
        mDotsView = new LinearLayout(context);
        mDotsView.setOrientation(LinearLayout.HORIZONTAL);
        mDotsView.setGravity(Gravity.CENTER);
        mDotsView.setPadding(0, margin / 2, 0, margin / 2);
        mDotsView.setVisibility(GONE);
        addView(mDotsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called from the constructor, before any field of a subclass is set.
     */
    protected LinearLayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Shows the descriptor's title, and its link as "see all" when the link can navigate. The
     * header is hidden when there is neither.
     */
    protected void setUpHeader(T descriptor) {
        mTitleView.setText(descriptor.title);

        if (ViewDescriptorUtils.isValidNavigation(descriptor.link)) {
            // A link with no name, or a name that localizes to empty, falls back to the see_all
            // string.
            String name = (descriptor.link.name != null) ? LocalizedStringUtil.getString(getContext(), descriptor.link.name) : null;
            mSeeAllView.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.see_all) : name);
            mSeeAllView.setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), descriptor.link));
            mSeeAllView.setVisibility(VISIBLE);
        } else {
            // The listener is cleared too, so a reused view does not keep navigating to an earlier
            // link.
            mSeeAllView.setOnClickListener(null);
            mSeeAllView.setVisibility(GONE);
        }

        // The header stays visible if it has either a title or a see-all link.
        boolean empty = TextUtils.isEmpty(descriptor.title) && mSeeAllView.getVisibility() == GONE;
        mHeaderView.setVisibility(empty ? GONE : VISIBLE);
    }

    /**
     * Shows one dot per page, the current page's highlighted.
     */
    protected void initDots(int count) {
        mDotsView.removeAllViews();
        // For example, at a display density of 2, 8 dp becomes 16 px, and each dot gets 8 px of
        // margin on both sides.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DOT_SIZE_DP, getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setBackground(new GradientDrawable());
            ((GradientDrawable) dot.getBackground()).setShape(GradientDrawable.OVAL);
            mDotsView.addView(dot, params);
        }

        mDotsView.setVisibility(VISIBLE);
        // getCurrentPosition can return NO_POSITION (-1) before any row is laid out; clamping to 0
        // highlights the first dot instead of none.
        selectDot(Math.max(getCurrentPosition(), 0));
    }

    /**
     * The first fully shown item, or the last one once the end is reached.
     */
    private int getCurrentPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // When the list can scroll left but not right, the end has been reached and the last item
        // counts. A list that fits without scrolling falls through to the first-visible rule.
        if (!mRecyclerView.canScrollHorizontally(1) && mRecyclerView.canScrollHorizontally(-1)) {
            return layoutManager.getItemCount() - 1;
        }

        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        // If no item is fully shown, for example when items are wider than the list, the first
        // partly visible item is used.
        return (position != RecyclerView.NO_POSITION) ? position : layoutManager.findFirstVisibleItemPosition();
    }

    private void selectDot(int position) {
        int selected = ElrenoConfig.callToActionColor(getContext());
        int unselected = ContextCompat.getColor(getContext(), R.color.johns_card_divider);

        // Only the dot whose index equals the position is highlighted; a position past the last
        // dot highlights none.
        for (int i = 0; i < mDotsView.getChildCount(); i++) {
            ((GradientDrawable) mDotsView.getChildAt(i).getBackground()).setColor(i == position ? selected : unselected);
        }
    }

    @Override
    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        mRecyclerView.setRecycledViewPool(pool);
    }

    @Override
    public void onEndReached() {
        if (!mSwipeEndSent) {
            mSwipeEndSent = true;
            sendSwipeEndGAEvent();
        }
    }

    protected abstract void sendSwipeGAEvent();

    protected abstract void sendSwipeEndGAEvent();
}
