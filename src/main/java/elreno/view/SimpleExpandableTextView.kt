/*
 * A LinearLayout that inflates a text view shown at two lines and a toggle that expands it to
 * unlimited lines and collapses it again. setText resets it to the collapsed state. onClick
 * switches the state and the toggle's label. onLayout shows the toggle only when the text is cut
 * off, or keeps it showing while the text is expanded. Whether the text is expanded depends only
 * on maxLines.
 */
package elreno.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.sportinginnovations.elreno.core.R
import kotlinx.android.synthetic.main.simple_expandable_textview.view.*

class SimpleExpandableTextView : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.simple_expandable_textview, this, true)

        // The layout has to be inflated first, because readMoreView comes from the inflated
        // layout.
        readMoreView.setOnClickListener(this::onClick)
    }

    fun setText(text: Spanned) {
        expandingView.maxLines = 2
        readMoreView.setText(R.string.info_card_read_more)

        expandingView.text = text.trim()
        // The touch listener searches the trimmed text, so the offsets it gets from the layout
        // match the characters on screen.
        expandingView.setOnTouchListener(SpannableTouchListener(SpannableString.valueOf(text.trim())))
    }

    fun onClick(ignored: View) {
        // Any maxLines below MAX_VALUE counts as collapsed.
        if (expandingView.maxLines < Integer.MAX_VALUE) {
            expandingView.maxLines = Integer.MAX_VALUE
            readMoreView.setText(R.string.read_less)
        } else {
            expandingView.maxLines = 2
            readMoreView.setText(R.string.info_card_read_more)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (expandingView != null && expandingView.layout != null) {
            val lineCount = expandingView.layout.lineCount
            // If the last line of the layout has a positive ellipsis count, part of the text is
            // hidden.
            val hasEllipsis = expandingView.layout.getEllipsisCount(lineCount - 1) > 0
            if (hasEllipsis) {
                readMoreView.visibility = View.VISIBLE
            } else if (expandingView.maxLines == 2) {
                readMoreView.visibility = View.GONE
            }
        }
    }
}
