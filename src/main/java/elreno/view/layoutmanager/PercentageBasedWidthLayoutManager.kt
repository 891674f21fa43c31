package elreno.view.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil

/**
 * Always horizontal and never reversed.
 */
class PercentageBasedWidthLayoutManager( private val widthPercent: Double = .5, context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {

    // Sizes each child to the given fraction of this layout manager's width
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?) =
            lp?.apply {
                // Rounds up, so width 1081 at .5 gives 541; a null lp returns false.
                width = ceil(this@PercentageBasedWidthLayoutManager.width * widthPercent).toInt()
            }?.let { true } ?: false
}
