/*
 * Robolectric tests for the full-screen image activity, loading images from a local TestServer.
 * start opens the activity with the image URL as an extra and finds the image view; touch builds
 * multi-pointer MotionEvents and hands them to the activity, and the resulting translation and
 * scale are read back from the view. The tests cover pan, zoom and close, sharing the cached file
 * once the image has loaded, and saving through DownloadManager after a permission prompt.
 */
package elreno.module.images;

import static android.view.MotionEvent.*;
import static elreno.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;
import android.view.MotionEvent;

import com.sportinginnovations.elreno.core.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import elreno.TestServer;
import elreno.util.imageLoader.ImageLoaderWrapper;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {
    @Rule
    public TestServer server = new TestServer();

    private FullScreenImageActivity activity;
    private SimpleAssetImageView image;

    private void start(String url) {
        // The URL travels in the externalUrlKey extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class).putExtra("externalUrlKey", url);
        activity = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        image = activity.findViewById(R.id.fullScreenImageView);
    }

    /** One pointer per x, all at y 500. */
    private void touch(int action, float... xs) {
        // Pointer ids follow argument order, so index 1 is the second finger for the POINTER_DOWN
        // and POINTER_UP actions.
        PointerProperties[] properties = new PointerProperties[xs.length];
        PointerCoords[] coords = new PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 500;
        }
        long now = SystemClock.uptimeMillis();
        // Passed to the activity's onTouchEvent directly rather than dispatched through a view,
        // with pointer count xs.length.
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void doubleTap() {
        // Idling first keeps these taps apart from earlier touches; then down, up, down, up at x
        // 100 form a double tap.
        idle();
        for (int i = 0; i < 4; i++) {
            touch(i % 2 == 0 ? ACTION_DOWN : ACTION_UP, 100);
        }
    }

    @Test
    public void imageShowsAndPansZoomsAndCloses() {
        start(server.image(30, 20));
        waitFor(image::hasResult);
        idle();
        // A 30-pixel drag at scale 1 moves the image 30 pixels; after release and a second of idle
        // it is expected back at 0.
        touch(ACTION_DOWN, 100);
        touch(ACTION_MOVE, 130);
        assertEquals(30f, image.getTranslationX(), 0.01);
        touch(ACTION_UP, 130);
        idle();
        assertEquals(0f, image.getTranslationX(), 0.01);

        // A double tap zooms to 2.
        doubleTap();
        assertEquals(2f, image.getScaleX(), 0.01);
        // Pointer index 1 shifted into the action's pointer-index bits, marking the second finger
        // as the one going down or up.
        int secondPointer = 1 << ACTION_POINTER_INDEX_SHIFT;
        touch(ACTION_DOWN, 400);
        touch(ACTION_POINTER_DOWN | secondPointer, 400, 600);
        // Both fingers stay centred on x 500: span 400 puts them at 300 and 700, span 2000 at -500
        // and 1500, ten times the 200-pixel span at the second finger's down; the scale is
        // expected to end at 4.
        for (float span : new float[]{400, 2000}) {
            touch(ACTION_MOVE, 500 - span / 2, 500 + span / 2);
        }
        touch(ACTION_POINTER_UP | secondPointer, -500, 1500);
        touch(ACTION_UP, -500);
        assertEquals(4f, image.getScaleY(), 0.01);
        // A double tap while zoomed returns the scale to 1.
        doubleTap();
        assertEquals(1f, image.getScaleX(), 0.01);

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareNeedsTheLoadedImageThenSendsItsCachedFile() {
        // The slow path delays the image, so the share click lands before it has loaded and is
        // expected to show the oops toast.
        String url = server.url("/slow/img/30x20.png");
        start(url);
        activity.findViewById(R.id.actionShare).performClick();
        assertEquals(activity.getString(R.string.oops_error), ShadowToast.getTextOfLatestToast());

        waitFor(image::hasResult);
        idle();
        touch(ACTION_DOWN, 100);
        idle();
        // The started activity is a chooser; its wrapped send intent must grant read access to the
        // shared URI.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI comes from the app's file provider and names the image loader's
        // disk-cache file for this URL.
        assertEquals("com.sportinginnovations.elreno.core.fileProvider", stream.getAuthority());
        assertEquals(ImageLoaderWrapper.getLoader(activity).getDiskCache().get(url).getName(), stream.getLastPathSegment());
    }

    @Test
    public void downloadAsksPermissionQueuesTheImageAndToastsOnceWhenItCompletes() {
        start(server.image(30, 20));
        activity.findViewById(R.id.actionDownload).performClick();
        // The click shows a rationale dialog; accepting it requests write access to external
        // storage, whose grant is then delivered by hand.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_image_request_permission_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        var asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The queued request id is private, so it is read by reflection to look the request up in
        // the shadow DownloadManager.
        long queued = ReflectionHelpers.<Long>getField(activity, "mDownloadRequestId");
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(queued);
        assertEquals(Uri.parse(server.image(30, 20)), shadowOf(request).getUri());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The destination is expected under the public Downloads folder with the relative name
        // img/30x20.png.
        assertEquals(new File(downloads, "img/30x20.png"), new File(shadowOf(request).getDestination().getPath()));
        // A completion for another id shows no toast, the matching id shows one, and a repeat of
        // it leaves the total at one, since shownToastCount is cumulative.
        for (long id : new long[]{queued + 1, queued, queued}) {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle();
            assertEquals(id == queued ? 1 : 0, ShadowToast.shownToastCount());
        }
        assertEquals(activity.getString(R.string.image_saved_toast), ShadowToast.getTextOfLatestToast());
    }
}
