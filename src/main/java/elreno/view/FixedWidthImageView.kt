/*
 * An AspectRatioImageView that changes its aspect ratio to match each loaded bitmap and ignores
 * every attempt to set the scale type. The shorter constructors call the three-argument one. That
 * constructor installs the loading listener and turns on fullscreen viewing.
 */
package elreno.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import elreno.module.images.ElrenoImageLoadingListener
import elreno.view.aspectRatio.AspectRatioImageView

class FixedWidthImageView : AspectRatioImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setImageLoadingListener(createImageLoadingListener())
        allowFullscreenImage()
    }

    private fun createImageLoadingListener(): ElrenoImageLoadingListener {
        return object : ElrenoImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                // A null bitmap leaves the current ratio as it is. Otherwise the width is divided
                // by the height as floats, so a 1200x800 image gives 1.5. Integer division would
                // give 1.
                loadedImage?.let { bitmap ->
                    setAspectRatio(bitmap.width.toFloat() / bitmap.height)
                }
            }
        }
    }

    /**
     * Overriding this so that the scale type cannot be set.
     */
    override fun setScaleType(scaleType: ImageView.ScaleType?) {
    }
}
