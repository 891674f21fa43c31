package elreno.view;

import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sportinginnovations.elreno.core.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import elreno.module.images.ElrenoImageLoadingListener;
import elreno.module.images.FullScreenImageActivity;
import elreno.util.imageLoader.ImageTestServer;

@RunWith(RobolectricTestRunner.class)
public class AssetImageViewTest {
    @Rule
    public ImageTestServer images = new ImageTestServer();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int shownWidth(View view) {
        Drawable drawable = ((SimpleAssetImageView) view).getDrawable();
        return drawable == null ? -1 : ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    // Issue 8, job 1: default image while loading, then the image at its own ratio; a tap opens it full screen.
    @Test
    public void fixedWidthViewLoadsSizesAndOpensFullScreen() {
        FixedWidthImageView view = new FixedWidthImageView(activity);
        String url = images.url(30, 20);
        view.loadExternalAsset(url);
        assertEquals(R.drawable.default_asset_image, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertFalse(view.hasImage());

        waitFor(view::hasResult);
        assertTrue(view.hasImage());
        assertEquals(url, view.getLoadedImageUri().toString());
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(200, view.getMeasuredHeight());

        view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("externalUrlKey"));
    }

    @Test
    public void retainedImageStaysWhileTheNextLoadsAndClearEmptiesTheView() {
        SimpleAssetImageView view = new SimpleAssetImageView(activity);
        view.setRetainImage(true);
        String first = images.url(30, 20);
        view.loadExternalAsset(first);
        waitFor(view::hasResult);
        Drawable shown = view.getDrawable();

        List<String> completed = new ArrayList<>();
        String second = images.url(40, 20);
        view.loadExternalAsset(second);
        // a listener set after the load started still hears its end
        view.setImageLoadingListener(new ElrenoImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                completed.add(imageUri);
            }
        });
        assertSame(shown, view.getDrawable());
        assertFalse(view.hasResult());
        assertEquals(first, view.getLoadedImageUri().toString());
        waitFor(view::hasResult);
        assertEquals(40, shownWidth(view));
        assertEquals(List.of(second), completed);

        view.clearImageDrawable();
        assertNull(view.getDrawable());
        assertFalse(view.hasImage());
        assertNull(view.getLoadedImageUri());
    }

    @Test
    public void defaultImageShowsOnFailureUnlessRemoved() {
        SimpleAssetImageView withDefault = new SimpleAssetImageView(activity);
        SimpleAssetImageView withoutDefault = new SimpleAssetImageView(activity);
        withoutDefault.removeDefaultImage();
        List<String> failed = new ArrayList<>();
        withDefault.setImageLoadingListener(new ElrenoImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
                failed.add(imageUri);
            }
        });
        String missing = images.server.url("/missing.png").toString();
        withDefault.loadExternalAsset(missing);
        withoutDefault.loadExternalAsset(missing);
        assertNull(withoutDefault.getDrawable());

        waitFor(() -> !failed.isEmpty());
        assertEquals(R.drawable.default_asset_image, shadowOf(withDefault.getDrawable()).getCreatedFromResId());
        assertFalse(withDefault.hasResult());
        assertNull(withDefault.getLoadedImageUri());
        assertNull(withoutDefault.getDrawable());
    }
}
