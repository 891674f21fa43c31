/*
 * Supplies pages for a pager that shows clickable banner images, one full-size, center-cropped
 * image view per page. It keeps one holder per position, so a page shown again reuses its view.
 * Each page loads from its URL when one is set, and otherwise from its asset. Clicking a valid
 * link navigates and sends analytics. A sponsor "view" event is sent when loading finishes while
 * the view is visible, or when setVisiblePage is called for a page whose image has already loaded.
 */
package elreno.view.described.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ClickableImageDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import java.util.List;
import java.util.Map;

import elreno.domain.ElrenoGACategory;
import elreno.java8.ElrenoCollectors;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.util.ViewDescriptorUtils;
import elreno.view.AbstractAssetImageView;
import elreno.view.SimpleAssetImageView;

public class BannerCardImagesAdapter extends PagerAdapter {
    private Context context;
    private List<ClickableImageDescriptor> mImagesList;
    /**
     * Indexed by page position; an entry stays null until that page is first instantiated.
     */
    private BannerCardViewHolder[] holders;

    /**
     * page must lie within 0 to size - 1. Pages still loading are skipped here, because the
     * loading listener reports them instead.
     */
    public void setVisiblePage(int page) {
        BannerCardViewHolder holder = holders[page];
        if (holder != null && ((AbstractAssetImageView) holder.itemView).hasResult()) {
            reportImageViewed(holder.getImage());
        }
    }

    public BannerCardImagesAdapter(Context context, List<ClickableImageDescriptor> imagesList) {
        this.context = context;
        this.mImagesList = imagesList;
        // The array is sized once from the list at construction, so it has slots only for the
        // original positions.
        holders = new BannerCardViewHolder[imagesList.size()];
    }

    @Override
    public int getCount() {
        return mImagesList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ClickableImageDescriptor image = mImagesList.get(position);

        AbstractAssetImageView imageView;
        BannerCardViewHolder holder = holders[position];
        if (holder == null) {
            imageView = new SimpleAssetImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The holder pairs the new view with the descriptor it currently shows.
            holders[position] = new BannerCardViewHolder(imageView, image);
        } else {
            imageView = (AbstractAssetImageView) holder.itemView;
            // The reused view gets the current descriptor, so later setVisiblePage calls report
            // this image.
            holder.setImage(image);
        }

        // The URL takes priority over the asset; if neither is set, no load is started.
        if (!TextUtils.isEmpty(image.imageUrl)) {
            imageView.loadExternalAsset(image.imageUrl);
        } else if (image.image != null) {
            imageView.loadAsset(image.image);
        }
        // A new listener is created each time so it captures this page's descriptor.
        imageView.setImageLoadingListener(getImageLoadingListener(image));
        imageView.setRetainImage(true);

        container.addView(imageView);

        // A reused view has its click handler cleared when the link is not valid, so it does not
        // keep an earlier page's handler.
        if (ViewDescriptorUtils.isValidNavigation(image.link)) {
            View.OnClickListener listener = ViewDescriptorUtils.generateNavigation(imageView.getContext(), image.link);
            imageView.setOnClickListener((view) -> {
                Context context = view.getContext();
                listener.onClick(view);
                FirebaseAnalyticsManager instance = FirebaseAnalyticsManager.getInstance(context);
                instance.sendGAEvent(context, R.string.ga_image_widget_tap, ElrenoGACategory.EVENT, image.link.navigationValue);
                // Sponsor metadata is copied into a Bundle, one entry per key, for the click
                // event; null or empty metadata sends nothing.
                if (image.sponsorAssetMetadata != null && !image.sponsorAssetMetadata.isEmpty()) {
                    Bundle bundle = image.sponsorAssetMetadata.entrySet().stream()
                            .collect(ElrenoCollectors.ofBundle(Map.Entry::getKey, Map.Entry::getValue));
                    instance.sendDescriptorFirebaseEvent(context.getString(R.string.firebase_click_sponsor_asset), ViewType.IMAGE_WIDGET, bundle);
                }
            });
        } else {
            imageView.setOnClickListener(null);
        }

        // The view itself is the page key, which isViewFromObject compares by identity.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        // Only the view is removed; its holder stays in the array, so instantiating the page again
        // reuses the same view.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    private ElrenoImageLoadingListener getImageLoadingListener(final ClickableImageDescriptor image) {
        return new ElrenoImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A load that finishes while the view is hidden sends no view event.
                if (ViewDescriptorUtils.isViewVisible(view)) {
                    reportImageViewed(image);
                }
            }
        };
    }

    private void reportImageViewed(ClickableImageDescriptor image) {
        // Nothing is reported for images without sponsor metadata.
        if (image.sponsorAssetMetadata != null && !image.sponsorAssetMetadata.isEmpty()) {
            FirebaseAnalyticsManager.getInstance(context).sendDescriptorFirebaseEvent(context,
                    R.string.firebase_view_sponsor_asset, ViewType.IMAGE_WIDGET, image.sponsorAssetMetadata);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pairs a page's image view with the descriptor shown in it, so setVisiblePage can find both.
     */
    private class BannerCardViewHolder extends RecyclerView.ViewHolder {
        private ClickableImageDescriptor image;

        public BannerCardViewHolder(View itemView, ClickableImageDescriptor image) {
            super(itemView);
            this.image = image;
        }

        public ClickableImageDescriptor getImage() {
            return image;
        }

        public void setImage(ClickableImageDescriptor image) {
            this.image = image;
        }
    }
}
