/*
 * Builds each row in code as a fixed-width vertical pair of thumbnail and title; onBindViewHolder
 * fills it from the video at that position. The holder keeps its two child views, so binding needs
 * no lookups. The listener passed to the constructor is called whenever the last position is
 * bound.
 */
package elreno.view.described;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VideoDescriptor;

import java.util.List;

import elreno.util.ViewDescriptorUtils;
import elreno.view.ElrenoRecyclerAdapter;
import elreno.view.SimpleAssetImageView;

/**
 * The videos of a {@link VideoScroller}: a thumbnail and a title each; a tap follows the video's
 * navigation. Binding the last video tells the OnEndReachedListener.
 */
public class VideoScrollerAdapter extends ElrenoRecyclerAdapter<VideoDescriptor, VideoScrollerAdapter.VideoViewHolder> {
    /**
     * 160 by 90 dp gives a 16:9 thumbnail.
     */
    private static final int THUMBNAIL_WIDTH_DP = 160;
    private static final int THUMBNAIL_HEIGHT_DP = 90;

    private final Context mContext;
    private final OnEndReachedListener mOnEndReachedListener;

    public VideoScrollerAdapter(Context context, List<VideoDescriptor> videos, OnEndReachedListener onEndReachedListener) {
        super(videos);
        mContext = context;
        mOnEndReachedListener = onEndReachedListener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int width = dpToPx(THUMBNAIL_WIDTH_DP);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.normal_view_margin);

        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        RecyclerView.LayoutParams rowParams = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a start-side margin is set, so each row is spaced from the one before it and from
        // the list's left edge.
        rowParams.setMargins(margin, 0, 0, 0);
        row.setLayoutParams(rowParams);

        SimpleAssetImageView thumbnail = new SimpleAssetImageView(mContext);
        // CENTER_CROP fills the 16:9 box, cutting off edges of images with another shape.
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(thumbnail, new LinearLayout.LayoutParams(width, dpToPx(THUMBNAIL_HEIGHT_DP)));

        TextView title = new TextView(mContext);
        // The title is capped at two lines, so rows stay similar in height.
        title.setMaxLines(2);
        row.addView(title, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new VideoViewHolder(row, thumbnail, title);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoDescriptor video = getItem(position);

        holder.mThumbnail.loadExternalAsset(video.imageUrl);
        holder.mTitle.setText(video.title);
        // The listener is set on each bind because holders are reused for other videos.
        holder.itemView.setOnClickListener(ViewDescriptorUtils.generateNavigation(mContext, video));

        // A recycled last row can be bound again, so this may fire more than once.
        if (position == getItemCount() - 1) {
            mOnEndReachedListener.onEndReached();
        }
    }

    private int dpToPx(int dp) {
        // The result is truncated, not rounded: 160 dp at a density of 2.625 gives 420 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        private final SimpleAssetImageView mThumbnail;
        private final TextView mTitle;

        VideoViewHolder(View itemView, SimpleAssetImageView thumbnail, TextView title) {
            super(itemView);
            mThumbnail = thumbnail;
            mTitle = title;
        }
    }
}
