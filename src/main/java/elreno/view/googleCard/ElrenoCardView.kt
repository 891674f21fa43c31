package elreno.view.googleCard

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import elreno.view.UpdatableView

/**
 * A card bound to one data object. [update] keeps the object and re-initialises the card only
 * when the object is valid and [shouldUpdate] says it differs from the current one.
 */
abstract class ElrenoCardView<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attrs, defStyle), UpdatableView<T> {

    var data: T? = null

    init {
        // Leaves room for the card's shadow, which also keeps cards in a list apart.
        useCompatPadding = true
        setOnClickListener { onCardClicked() }
    }

    /**
     * Called on a tap of the card.
     */
    open fun onCardClicked() {
    }

    abstract fun shouldUpdate(oldValue: T?, newValue: T?): Boolean

    /**
     * Fills the card from [data].
     */
    abstract fun initialize()

    abstract fun isValidObject(obj: T?): Boolean

    override fun update(t: T) {
        if (isValidObject(t) && shouldUpdate(data, t)) {
            data = t
            initialize()
        }
    }
}
