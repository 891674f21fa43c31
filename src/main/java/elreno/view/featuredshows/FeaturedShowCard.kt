/*
 * Card that shows one show's image and name and navigates when clicked. init fills it from a
 * ShowDescriptor, and update just calls init so a recycled card can be rebound. A null descriptor
 * leaves the card unchanged.
 */
package elreno.view.featuredshows

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.sportinginnovations.elreno.core.R
import com.sportinginnovations.elreno.fan360.config.ShowDescriptor
import elreno.util.ViewDescriptorUtils
import elreno.view.UpdatableView
import elreno.view.aspectRatio.AspectRatioImageView
import elreno.view.described.DescribedView

class FeaturedShowCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    DescribedView<ShowDescriptor>(context, attrs, defStyleAttr), UpdatableView<ShowDescriptor> {

    init {
        val inflater = LayoutInflater.from(context)
        // Gives the card wrap-content margin params up front, because the adapter creates it
        // without attaching any layout params.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        inflater.inflate(R.layout.featured_show_card, this)
    }

    /**
     * These cards never show a sponsor ribbon.
     */
    override fun supportsSponsorRibbon(): Boolean {
        return false
    }


    override fun init(data: ShowDescriptor?) {
        if(data != null) {
            showDescribedView()

            findViewById<AspectRatioImageView>(R.id.showImage).loadExternalAsset(data.imageUrl)
            findViewById<AspectRatioImageView>(R.id.showImage).setRetainImage(true)
            findViewById<TextView>(R.id.showName).text = data.showName
            // A click follows the navigation that ViewDescriptorUtils builds from the descriptor's
            // navigableDescriptor.
            setOnClickListener(ViewDescriptorUtils.generateNavigation(context, data.navigableDescriptor))

        }
    }

    override fun update(data: ShowDescriptor) {
        init(data)
    }


}
