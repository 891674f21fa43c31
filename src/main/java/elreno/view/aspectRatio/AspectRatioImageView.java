package elreno.view.aspectRatio;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import elreno.module.images.FullScreenImageActivity;
import elreno.view.AbstractAssetImageView;

/**
 * An asset image view whose height follows its width: height = width / aspect ratio. Without a
 * ratio it measures like a plain image view.
 */
public class AspectRatioImageView extends AbstractAssetImageView {

    private float mAspectRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width over height, so 1.5 makes a 300 px wide view 200 px high.
     */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * A tap opens the loaded image in the full-screen viewer. Before an image has loaded a tap
     * does nothing.
     */
    public void allowFullscreenImage() {
        setOnClickListener(view -> {
            if (getLoadedImageUri() != null) {
                Intent intent = new Intent(getContext(), FullScreenImageActivity.class);
                intent.putExtra("externalUrlKey", getLoadedImageUri().toString());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width / mAspectRatio));
        }
    }
}
