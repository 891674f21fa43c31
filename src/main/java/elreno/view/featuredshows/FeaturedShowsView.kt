/*
 * Horizontal carousel of featured show cards. init skips a descriptor equal to the current one and
 * drops shows with invalid data. It then either creates a FeaturedShowsAdapter or submits the
 * filtered list to the existing one. A LinearSnapHelper snaps the scrolling, and swipes are
 * reported to Firebase analytics.
 */
package elreno.view.featuredshows

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearSnapHelper
import com.sportinginnovations.elreno.core.R
import com.sportinginnovations.elreno.fan360.config.ShowDescriptor
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.FeaturedShowsDescriptor
import elreno.manager.FirebaseAnalyticsManager
import elreno.view.described.HorizontalScrollingWidget
import elreno.view.layoutmanager.PercentageBasedWidthLayoutManager

class FeaturedShowsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollingWidget<FeaturedShowsDescriptor>(context, attrs, defStyleAttr) {

    override fun init(descriptor: FeaturedShowsDescriptor) {
        // Repeated binds with equal data skip the filtering and the list resubmission.
        if (mDescriptor == descriptor) return
        mDescriptor = descriptor

        // A descriptor without valid data still becomes mDescriptor, but nothing is shown or
        // changed.
        if (mDescriptor.hasValidData()) {
            setUpHeader(mDescriptor)

            mDescriptor.let {
                val shows = ArrayList<ShowDescriptor>()

                for(show in it.shows) {
                    if(show.hasValidData()) {
                        shows.add(show)
                    }
                }

                // The filtered list replaces shows on the descriptor itself; for example, five
                // shows with two invalid leave three cards.
                it.shows = shows
            }

            showDescribedView()

            // An existing fling listener means a snap helper is already attached, so repeated init
            // calls attach only one.
            if(mRecyclerView.onFlingListener == null) {
                LinearSnapHelper().attachToRecyclerView(mRecyclerView)
            }

            if(mRecyclerView.adapter == null) {
                mRecyclerView.adapter = FeaturedShowsAdapter(mDescriptor.shows)
            }
            else {
                (mRecyclerView.adapter as FeaturedShowsAdapter).submitList(mDescriptor.shows)
            }

        }

    }

    override fun getLayoutManager(context: Context): PercentageBasedWidthLayoutManager {
        return PercentageBasedWidthLayoutManager(0.4, context)
    }

    /**
     * Swipe events reuse the scoreboard swipe event names from the string resources.
     */
    override fun sendSwipeGAEvent() {
        FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(context.getString(R.string.firebase_actionable_scoreboard_swipe), null)
    }

    override fun sendSwipeEndGAEvent() {
        FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(context.getString(R.string.firebase_actionable_scoreboard_swipe_end), null)
    }
}
