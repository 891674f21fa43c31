/*
 * Shows a descriptor's video list in a horizontal scrolling widget and reports swipe and
 * swipe-to-end events to analytics under the media category. init first fills in default analytics
 * data on the descriptor's link. It then rebinds only when the descriptor differs from the current
 * one. It creates a VideoScrollerAdapter on the first bind and refills that same adapter on later
 * binds.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.GoogleAnalyticsDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VideoScrollerDescriptor;

import elreno.domain.ElrenoGACategory;
import elreno.manager.FirebaseAnalyticsManager;

public class VideoScroller extends HorizontalScrollingWidget<VideoScrollerDescriptor> implements OnEndReachedListener {
    public VideoScroller(Context context) {
        this(context, null);
    }

    public VideoScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(VideoScrollerDescriptor descriptor) {
        // Defaults are written only when the caller gave no analytics data for the link. They
        // change the passed descriptor itself, so the comparison below sees the filled-in values.
        if (descriptor != null && descriptor.link != null && descriptor.link.ga == null) {
            descriptor.link.ga = new GoogleAnalyticsDescriptor();
            descriptor.link.ga.action = getContext().getString(R.string.ga_video_see_all);
            descriptor.link.ga.category = ElrenoGACategory.MEDIA.getReadableValue();
        }

        // An equal descriptor skips all rebinding, so repeated init calls with the same data keep
        // the current adapter contents.
        if (mDescriptor == null || !mDescriptor.equals(descriptor)) {

            mDescriptor = descriptor;

            setUpHeader(descriptor);

            if (mDescriptor.videos != null) {
                if (mRecyclerView.getAdapter() == null) {
                    mRecyclerView.setAdapter(new VideoScrollerAdapter(getContext(), mDescriptor.videos, this));
                } else {
                    // Reuses the adapter set earlier and replaces its items. notifyDataSetChanged
                    // makes the list redraw every row.
                    VideoScrollerAdapter adapter = (VideoScrollerAdapter) mRecyclerView.getAdapter();
                    adapter.clear();
                    adapter.addAll(mDescriptor.videos);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void sendSwipeGAEvent() {
        // Both swipe events send a fixed value of 0.
        FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_video_swipe, ElrenoGACategory.MEDIA, 0);
    }

    @Override
    protected void sendSwipeEndGAEvent() {
        FirebaseAnalyticsManager.getInstance(getContext()).sendGAEvent(getContext(), R.string.ga_video_swipe_end, ElrenoGACategory.MEDIA, 0);
    }
}
