/*
 * Checks, on a Robolectric activity and against images from the local test server, how the asset
 * image views load, size and replace a picture. The first test follows a fixed-width view from its
 * default placeholder to a loaded image, then through measuring and a click that opens the
 * full-screen viewer. The second test turns off the default and turns on retention. A failed load
 * then leaves no drawable, an old image stays up while the next one loads, and clearing resets
 * both the drawable and the loaded URI.
 */
package elreno.view;

import static elreno.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.common.Asset;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;
import java.util.List;

import elreno.TestServer;
import elreno.module.images.ElrenoImageLoadingListener;
import elreno.module.images.FullScreenImageActivity;

@RunWith(RobolectricTestRunner.class)
public class AssetImageViewTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void fixedWidthViewLoadsSizesAndOpensFullScreen() {
        FixedWidthImageView view = new FixedWidthImageView(activity);
        String url = server.image(30, 20);
        view.loadExternalAsset(url);
        // This is checked right after the load starts and before it finishes, so the view is still
        // showing its default placeholder resource.
        assertEquals(R.drawable.default_asset_image, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertFalse(view.hasImage());

        waitFor(view::hasResult);
        assertTrue(view.hasImage());
        assertEquals(url, view.getLoadedImageUri().toString());
        // A 30 by 20 image measured at an exact width of 300 keeps its aspect ratio: 300 × 20 / 30
        // = 200.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(200, view.getMeasuredHeight());

        view.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), next.getComponent().getClassName());
        // The viewer receives the URL under this extra key, not as intent data.
        assertEquals(url, next.getStringExtra("externalUrlKey"));
    }

    @Test
    public void failureWithoutDefaultShowsNothingAndRetainedImageStaysWhileNextLoads() {
        SimpleAssetImageView view = new SimpleAssetImageView(activity);
        // With no default image, nothing replaces the old drawable when a load fails, so the
        // drawable stays null.
        view.removeDefaultImage();
        view.setRetainImage(true);
        List<String> failed = new ArrayList<>();
        view.setImageLoadingListener(new ElrenoImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                failed.add(imageUri);
            }
        });
        Asset missing = new Asset();
        missing.externalLink = server.url("/missing.png");
        view.loadAsset(missing);
        // This waits until the listener has seen exactly one failure, for the missing URL.
        waitFor(() -> failed.equals(List.of(missing.externalLink)));
        assertNull(view.getDrawable());

        view.loadExternalAsset(server.image(30, 20));
        waitFor(view::hasResult);
        var shown = view.getDrawable();
        view.loadExternalAsset(server.image(40, 20));
        // Retention keeps the 30-pixel image on screen while the 40-pixel one is still loading.
        assertSame(shown, view.getDrawable());
        waitFor(view::hasResult);
        // A width of 40 shows that the second image replaced the first once it finished loading.
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        view.clearImageDrawable();
        assertNull(view.getDrawable());
        assertNull(view.getLoadedImageUri());
    }
}
