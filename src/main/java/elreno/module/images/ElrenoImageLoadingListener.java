package elreno.module.images;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The app's image loading listener: Universal Image Loader's listener with every callback empty,
 * so callers override only what they need.
 */
public class ElrenoImageLoadingListener extends SimpleImageLoadingListener {
}
