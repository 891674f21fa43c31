/*
 * Lets ClickableSpans in a TextView react to touches by turning the touch position into a
 * character offset. A down event selects the span's range, an up event calls its onClick, and a
 * touch on plain text clears the selection. The event is consumed only when a span is hit.
 */
package elreno.view

import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * A touch listener for creating clickable text spans from within a text view.
 */
class SpannableTouchListener(private val spannable: Spannable) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        var isHandled = false

        when (val action = event.action){
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP -> {
                if (v !is TextView) {
                    return false
                }

                var x = event.x.toInt()
                var y = event.y.toInt()

                // Converts view coordinates into layout coordinates by removing the padding and
                // adding the scroll. A touch at x=50 with 16 left padding and scrollX 0 gives 34.
                x -= v.totalPaddingLeft
                y -= v.totalPaddingTop

                x += v.scrollX
                y += v.scrollY

                val layout = v.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())

                // A zero-length range at the offset returns the spans that cover it, and only the
                // first is used.
                val link = spannable.getSpans(off, off, ClickableSpan::class.java)

                if (link.isNotEmpty()) {
                    when (action) {
                        MotionEvent.ACTION_UP -> link[0].onClick(v)
                        MotionEvent.ACTION_DOWN -> Selection.setSelection(spannable, spannable.getSpanStart(link[0]), spannable.getSpanEnd(link[0]))
                    }
                    isHandled = true
                } else {
                    Selection.removeSelection(spannable)
                }
            }
        }

        // Returning false for other actions and for misses leaves the TextView to handle them
        // normally.
        return isHandled
    }
}
