/*
 * Offers an image held in the image loader's disk cache to other apps through the system share
 * chooser, by looking up the cached file for the URI string and sending it as a FileProvider
 * content URI in an ACTION_SEND intent.
 */
package elreno.module.images

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.sportinginnovations.elreno.core.R
import elreno.service.MIMEType
import elreno.util.imageLoader.ImageLoaderWrapper

/**
 * Helper class for image sharing.
 */
object ImageShareHelper {

    fun showImageShareChooser(context: Context, imageUri: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, getCachedFileUri(context, imageUri))

        // Send the image using any type allowing for images to be passed to.
        intent.type = MIMEType.IMAGE_UNKNOWN.toString()
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent,
                context.getString(R.string.share_image_header_text)))
    }

    private fun getCachedFileUri(context: Context, imageUri: String?): Uri? {
        val file = ImageLoaderWrapper.getLoader(context).diskCache.get(imageUri)
        // getUriForFile needs this authority to match a FileProvider declared for the app, and the
        // file to lie under its configured paths; returns null when the disk cache has no file for
        // the key.
        return if (file != null) FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file) else null
    }
}
