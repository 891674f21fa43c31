package elreno.module.images;

import static android.os.Looper.getMainLooper;
import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sportinginnovations.elreno.core.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import elreno.setting.ElrenoSettings;
import elreno.util.imageLoader.ImageLoaderWrapper;
import elreno.util.imageLoader.ImageTestServer;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {
    @Rule
    public ImageTestServer images = new ImageTestServer();

    private FullScreenImageActivity activity;
    private SimpleAssetImageView image;

    private void start(String url) {
        ElrenoSettings.INSTANCE.setFan360CoreURL(RuntimeEnvironment.getApplication(), images.server.url("/").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                .putExtra("externalUrlKey", url);
        activity = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        image = activity.findViewById(R.id.fullScreenImageView);
    }

    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void pinch(float... spans) {
        touch(MotionEvent.ACTION_DOWN, 500 - spans[0] / 2, 500);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500 - spans[0] / 2, 500, 500 + spans[0] / 2, 500);
        for (float span : spans) {
            touch(MotionEvent.ACTION_MOVE, 500 - span / 2, 500, 500 + span / 2, 500);
        }
        float last = spans[spans.length - 1];
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500 - last / 2, 500, 500 + last / 2, 500);
        touch(MotionEvent.ACTION_UP, 500 - last / 2, 500);
    }

    private void doubleTap() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, 100, 100);
            touch(MotionEvent.ACTION_UP, 100, 100);
        }
    }

    // Issue 8, job 2
    @Test
    public void imageShowsAndPansZoomsAndCloses() {
        String url = images.url(30, 20);
        start(url);
        waitFor(image::hasResult);
        assertEquals(url, image.getLoadedImageUri().toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 110);
        assertEquals(30f, image.getTranslationX(), 0.01);
        assertEquals(10f, image.getTranslationY(), 0.01);
        touch(MotionEvent.ACTION_UP, 130, 110);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, image.getTranslationX(), 0.01);

        doubleTap();
        assertEquals(2f, image.getScaleX(), 0.01);
        pinch(300, 400, 1000, 2000);
        assertEquals(4f, image.getScaleX(), 0.01);
        assertEquals(4f, image.getScaleY(), 0.01);
        doubleTap();
        assertEquals(1f, image.getScaleX(), 0.01);

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    // Issue 8, job 3
    @Test
    public void shareNeedsTheLoadedImageThenSendsItsCachedFile() {
        String url = images.slowUrl(30, 20);
        start(url);
        activity.findViewById(R.id.actionShare).performClick();
        assertEquals(activity.getString(R.string.oops_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        waitFor(image::hasResult);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sportinginnovations.elreno.core.fileProvider", stream.getAuthority());
        File cached = ImageLoaderWrapper.getLoader(activity).getDiskCache().get(url);
        assertEquals(cached.getName(), stream.getLastPathSegment());
    }

    // Issue 8, job 4
    @Test
    public void downloadQueuesTheImageAndToastsOnceWhenItCompletes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = images.url(30, 20);
        start(url);
        activity.findViewById(R.id.actionDownload).performClick();

        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        long queued = ReflectionHelpers.<Long>getField(activity, "mDownloadRequestId");
        DownloadManager.Request request = downloads.getRequest(queued);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        File destination = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "img/30x20.png"), destination);

        for (long id : new long[]{queued + 1, queued, queued}) {
            activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(getMainLooper()).idle();
            assertEquals(id == queued ? 1 : 0, ShadowToast.shownToastCount());
        }
        assertEquals(activity.getString(R.string.image_saved_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutPermissionExplainsAsksAndQueuesNothingWhenDenied() {
        start(images.url(30, 20));
        activity.findViewById(R.id.actionDownload).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.save_image_request_permission_message), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(6, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(6, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    }
}
