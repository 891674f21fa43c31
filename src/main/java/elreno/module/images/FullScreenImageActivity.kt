/*
 * Shows one image, taken from a URL passed in the extras, in full screen, with one-finger panning,
 * pinch and double-tap zoom, sharing and saving. onCreate reads mExternalUrl, so parseExtras must
 * have set it before then. Once the image loads, the loading listener stores its URI, and sharing
 * depends on that URI. Saving asks for storage permission with request code 6. On a grant,
 * onRequestPermissionsResult queues a DownloadManager download and keeps its id. A receiver that
 * is registered only between onStart and onStop matches the completion broadcast against that id
 * to show a toast.
 */
package elreno.module.images

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.sportinginnovations.elreno.core.R

import kotlinx.android.synthetic.main.full_screen_image.*

import elreno.module.ElrenoActivity
import elreno.module.main.ElrenoLogger
import elreno.util.PermissionsUtil
import elreno.view.SimpleAssetImageView

class FullScreenImageActivity : ElrenoActivity() {
    /**
     * Holds an empty string when the extra is missing, and an empty value means no download is
     * queued.
     */
    private lateinit var mExternalUrl: String
    /**
     * Stays null until the image has loaded, so sharing before then shows an error instead.
     */
    private var mImageUri: String? = null
    private lateinit var mScaleListener: ScaleListener
    private lateinit var mScaleGestureDetector: ScaleGestureDetector
    private var mLongPressDetector: GestureDetector? = null
    /**
     * The pan offset accumulates across moves and is applied as the view's translation, and it
     * resets to 0 on release unless the image is zoomed.
     */
    private var mPosX: Float = 0f
    private var mPosY: Float = 0f
    private var mLastTouchX = 0f
    private var mLastTouchY = 0f
    /**
     * A value of -1 means no pointer is tracked, so findPointerIndex returns a negative index and
     * moves are ignored.
     */
    private var mActivePointerId = -1
    /**
     * Passed to ScaleListener as the starting scale and never changed here.
     */
    private val mScaleFactor = 1.0f
    /**
     * Time of the last counted down event, set back to 0 after a double tap so that a third quick
     * tap does not count as another one.
     */
    private var mLastTouch = 0L
    private var mDownloadCompleteReceiver: BroadcastReceiver? = null
    /**
     * Id of the pending download, cleared after its toast so that later completion broadcasts are
     * ignored.
     */
    private var mDownloadRequestId: Long? = null

    override fun getContentResourceID(): Int {
        return R.layout.full_screen_image
    }

    override fun parseExtras(extras: Bundle?) {
        super.parseExtras(extras)
        mExternalUrl = extras?.getString("externalUrlKey") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is attached before the load call so that the load's completion can reach it
        // and set mImageUri.
        fullScreenImageView.imageLoadingListener = listener

        fullScreenImageView.loadExternalAsset(mExternalUrl)

        // The scale listener is given the view so it can zoom it directly, and its mIsZoomed flag
        // is read when a touch ends.
        mScaleListener = ScaleListener(mScaleFactor, fullScreenImageView)
        mScaleGestureDetector = ScaleGestureDetector(this, mScaleListener)

        mLongPressDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                super.onLongPress(e)
                // A long press shares the image, the same as the share button.
                shareClicked()
            }
        })

        actionShare.setOnClickListener { shareClicked() }
        actionDownload.setOnClickListener { downloadClicked() }
        closeButton.setOnClickListener { closeClicked() }
    }

    /**
     * Each read of this getter builds a new listener, and onCreate reads it only once.
     */
    private val listener: ElrenoImageLoadingListener
        get() = object : ElrenoImageLoadingListener() {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                super.onLoadingComplete(imageUri, view, loadedImage)
                mImageUri = imageUri
            }
        }

    override fun onStart() {
        super.onStart()
        // Because the receiver only exists while the activity is started, a download that finishes
        // while it is stopped shows no toast and leaves mDownloadRequestId set.
        mDownloadCompleteReceiver = createReceiver()
        registerReceiver(mDownloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(mDownloadCompleteReceiver)
        mDownloadCompleteReceiver = null
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return ev?.let {
            // Both detectors see every event before the pan logic runs, so isInProgress reflects
            // the current gesture.
            mScaleGestureDetector.onTouchEvent(ev)
            mLongPressDetector?.onTouchEvent(ev)

            var pointerIndex: Int
            // Masking removes the pointer-index bits, and extra-finger down and up actions fall
            // through every branch.
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Two downs within 500 ms count as a double tap.
                    var dtap = false
                    if (!mScaleGestureDetector.isInProgress) {
                        val x: Float = ev.x
                        val y: Float = ev.y

                        mLastTouchX = x
                        mLastTouchY = y
                        mActivePointerId = it.getPointerId(0)
                        fullScreenImageView.clearAnimation()
                        // Example: downs at 1000 ms and 1400 ms are 400 ms apart, so the second
                        // one zooms; a second down at 1600 ms would just record a new time.
                        if (System.currentTimeMillis() - mLastTouch < 500) {
                            dtap = true
                            mScaleListener.doubleTapped()
                            mLastTouch = 0
                        }
                    }

                    // During a pinch dtap stays false, so the timestamp is still updated.
                    if (!dtap) mLastTouch = System.currentTimeMillis()
                }
                MotionEvent.ACTION_MOVE -> if (!mScaleGestureDetector.isInProgress) {
                    pointerIndex = ev.findPointerIndex(mActivePointerId)
                    if (pointerIndex >= 0) {
                        val x: Float = ev.getX(pointerIndex)
                        val y: Float = ev.getY(pointerIndex)

                        // Example: if the last touch was at (100, 100) and the finger is now at
                        // (130, 90), the pan offset grows by (30, -10).
                        val dx = x - mLastTouchX
                        val dy = y - mLastTouchY

                        mPosX += dx
                        mPosY += dy

                        fullScreenImageView.invalidate()

                        mLastTouchX = x
                        mLastTouchY = y
                        fullScreenImageView.translationX = mPosX
                        fullScreenImageView.translationY = mPosY
                    }
                }

                MotionEvent.ACTION_UP -> {
                    mActivePointerId = -1
                    // The image animates back to centre only when not zoomed, and a zoomed image
                    // keeps its pan offset.
                    if (!mScaleListener.mIsZoomed) {
                        mPosX = 0f
                        mPosY = 0f
                        fullScreenImageView.animate().translationX(0f).translationY(0f).start()
                    }
                }

                // A cancel is handled the same way as a finger lift.
                MotionEvent.ACTION_CANCEL -> {
                    mActivePointerId = -1
                    if (!mScaleListener.mIsZoomed) {
                        mPosX = 0f
                        mPosY = 0f
                        fullScreenImageView.animate().translationX(0f).translationY(0f).start()
                    }
                }
            }
            // Every non-null event is reported as consumed.
            true
        } ?: false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // The code 6 matches the request code passed in downloadClicked.
            6 -> {
                val newPermissions: ArrayList<String> = ArrayList()
                permissions.forEachIndexed {i, it ->
                    if (it == Manifest.permission.WRITE_EXTERNAL_STORAGE && PackageManager.PERMISSION_GRANTED == grantResults[i])
                        newPermissions.add(it)
                }

                if (newPermissions.any() &&
                        !TextUtils.isEmpty(mExternalUrl)) {
                    val uri = Uri.parse(mExternalUrl)
                    val request = DownloadManager.Request(uri)
                    // The URL path becomes the subpath under Downloads, so a path of /img/a.jpg is
                    // saved as Downloads/img/a.jpg.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.path)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    val downloadManager = ContextCompat.getSystemService(this, DownloadManager::class.java)
                    // If the service is unavailable the id stays null, and the receiver never
                    // matches.
                    mDownloadRequestId = downloadManager?.enqueue(request)
                }
            }
        }
    }

    private fun createReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The extra is read as an untyped value and compared with equals, so it matches
                // only a Long with the same value.
                val id = intent?.run { extras }?.run { get(DownloadManager.EXTRA_DOWNLOAD_ID) }
                if (mDownloadRequestId != null && mDownloadRequestId == id) {
                    Toast.makeText(context, R.string.image_saved_toast, Toast.LENGTH_SHORT).show()
                    mDownloadRequestId = null
                }
            }
        }
    }

    private fun shareClicked() {
        // A null mImageUri, meaning the image has not loaded, falls through to the error message.
        mImageUri?.run { ImageShareHelper.showImageShareChooser(this@FullScreenImageActivity, this) }
                ?: ElrenoLogger.showOopsError(this)
    }

    private fun downloadClicked() {
        // Passes request code 6 so that the permission result is routed back to
        // onRequestPermissionsResult.
        PermissionsUtil.showPermissionsRequestMessage(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.save_image_request_permission_message,
                6
        )
    }

    private fun closeClicked() {
        // Closing behaves exactly like pressing back.
        onBackPressed()
    }
}
