/*
 * Shows an event list descriptor as a horizontally snapping row of scoreboard cards backed by
 * ActionableScoreboardAdapter, with page dots when there is more than one event. It hides itself
 * when the descriptor has no valid data, and it reports swipe and swipe-end gestures to Firebase
 * Analytics.
 */
package elreno.view.actionablescoreboard

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import com.sportinginnovations.elreno.core.R
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventListDescriptor
import elreno.manager.FirebaseAnalyticsManager
import elreno.view.described.HorizontalScrollingWidget

class ActionableScoreboardView : HorizontalScrollingWidget<ActionableEventListDescriptor> {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun init(descriptor: ActionableEventListDescriptor?) {
        // An equal descriptor returns early, so repeated init calls with the same data do no work.
        if (mDescriptor != null && mDescriptor == descriptor) return

        mDescriptor = descriptor
        headerView?.visibility = View.GONE

        if (mDescriptor!!.hasValidData()) {
            // Invalid events are dropped and the filtered list replaces the descriptor's events,
            // so the adapter and the dot count both use only valid entries.
            mDescriptor.events.filter {
                it.hasValidData()
            }.also {
                mDescriptor.events = it
            }
            showDescribedView()

            // LinearSnapHelper sets itself as the fling listener and refuses a RecyclerView that
            // already has one, so this check attaches it only once across repeated init calls.
            if (mRecyclerView.onFlingListener == null) {
                LinearSnapHelper().attachToRecyclerView(mRecyclerView)
            }

            // The adapter is created on the first init; later inits hand the new list to the same
            // adapter through submitList.
            if (mRecyclerView.adapter == null) {
                mRecyclerView.adapter = ActionableScoreboardAdapter(mDescriptor.events)
            } else {
                (mRecyclerView.adapter as ActionableScoreboardAdapter).submitList(mDescriptor.events)
            }

            // Dots appear only for two or more events; for example, 3 valid events give 3 dots,
            // and a single event gives none.
            if (mDescriptor.events.size > 1) {
                initDots(mDescriptor.events.size)
            }
        } else {
            hideDescribedView()
        }
    }

    override fun sendSwipeGAEvent() {
        FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(context.getString(R.string.firebase_actionable_scoreboard_swipe),
                null)
    }

    override fun sendSwipeEndGAEvent() {
        FirebaseAnalyticsManager.getInstance(context).sendFirebaseEvent(context.getString(R.string.firebase_actionable_scoreboard_swipe_end),
                null)
    }
}
