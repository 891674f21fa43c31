package elreno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.common.Asset;

import elreno.module.images.ElrenoImageLoadingListener;
import elreno.util.imageLoader.ImageLoaderWrapper;

/**
 * An image view that loads its image from a URL through the image loader. The default image is
 * shown while a load runs, and the URI of the last loaded image is kept.
 */
public abstract class AbstractAssetImageView extends ImageView {

    private ElrenoImageLoadingListener mImageLoadingListener;
    private boolean mShowDefaultImage = true;
    private boolean mRetainImage;
    /**
     * The URI of the image shown, null while none has loaded.
     */
    private Uri mLoadedImageUri;
    /**
     * Whether the latest load ended with an image.
     */
    private boolean mHasResult;

    /**
     * Records the outcome and passes every callback on to the listener set at that moment, so a
     * listener set after the load started still hears its end.
     */
    private final SimpleImageLoadingListener mLoaderListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (mImageLoadingListener != null) {
                mImageLoadingListener.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (mImageLoadingListener != null) {
                mImageLoadingListener.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // An empty URL completes without a bitmap and leaves no image.
            if (loadedImage != null) {
                mLoadedImageUri = Uri.parse(imageUri);
                mHasResult = true;
            } else {
                mLoadedImageUri = null;
            }
            if (mImageLoadingListener != null) {
                mImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (mImageLoadingListener != null) {
                mImageLoadingListener.onLoadingCancelled(imageUri, view);
            }
        }
    };

    public AbstractAssetImageView(Context context) {
        super(context);
    }

    public AbstractAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractAssetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Later loads show nothing (instead of the default image) until the image arrives.
     */
    public void removeDefaultImage() {
        mShowDefaultImage = false;
    }

    public ElrenoImageLoadingListener getImageLoadingListener() {
        return mImageLoadingListener;
    }

    public void setImageLoadingListener(ElrenoImageLoadingListener listener) {
        mImageLoadingListener = listener;
    }

    /**
     * When set, a loaded image stays shown while the next one loads.
     */
    public boolean getRetainImage() {
        return mRetainImage;
    }

    public void setRetainImage(boolean retainImage) {
        mRetainImage = retainImage;
    }

    /**
     * Whether a loaded image is shown (the default image does not count).
     */
    public boolean hasImage() {
        return mLoadedImageUri != null && getDrawable() != null;
    }

    /**
     * Whether the latest load has ended with an image.
     */
    public boolean hasResult() {
        return mHasResult;
    }

    public Uri getLoadedImageUri() {
        return mLoadedImageUri;
    }

    public void loadAsset(Asset asset) {
        loadExternalAsset(asset != null ? asset.externalLink : null);
    }

    /**
     * Loads the image at the URL. A null or empty URL shows the default image (or none).
     */
    public void loadExternalAsset(String url) {
        boolean keepImage = mRetainImage && hasImage();
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (!keepImage) {
            mLoadedImageUri = null;
            if (mShowDefaultImage) {
                options.showImageOnLoading(R.drawable.default_asset_image)
                        .showImageOnFail(R.drawable.default_asset_image)
                        .showImageForEmptyUri(R.drawable.default_asset_image);
            } else {
                options.resetViewBeforeLoading(true);
            }
        }
        mHasResult = false;
        ImageLoaderWrapper.getLoader(getContext()).displayImage(url, this, options.build(), mLoaderListener);
    }

    /**
     * Stops any running load and shows nothing.
     */
    public void clearImageDrawable() {
        ImageLoaderWrapper.getLoader(getContext()).cancelDisplayTask(this);
        setImageDrawable(null);
        mLoadedImageUri = null;
        mHasResult = false;
    }
}
