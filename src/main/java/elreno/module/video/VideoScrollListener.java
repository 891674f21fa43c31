package elreno.module.video;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the latest added video row that is visible within the list's bounds, and pauses the
 * others, each time scrolling stops.
 */
public class VideoScrollListener extends RecyclerView.OnScrollListener {
    private final List<ElrenoVideoViewListener> mVideos = new ArrayList<>();
    private ElrenoVideoViewListener mPlayingVideo;
    private Rect mBounds;

    public void addVideo(ElrenoVideoViewListener video) {
        if (!mVideos.contains(video)) {
            mVideos.add(video);
        }
    }

    public void removeVideo(ElrenoVideoViewListener video) {
        mVideos.remove(video);
        if (mPlayingVideo == video) {
            mPlayingVideo = null;
        }
    }

    /**
     * Keeps the on-screen area of the list that videos must be within to play.
     */
    public void setupBounds(View view) {
        Rect bounds = new Rect();
        mBounds = view.getGlobalVisibleRect(bounds) ? bounds : null;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            playLatestVisibleVideo(false);
        }
    }

    /**
     * @param force play the chosen video even when it is the one already playing (e.g. after its
     *              player was set up again)
     */
    public void playLatestVisibleVideo(boolean force) {
        ElrenoVideoViewListener latest = null;
        for (ElrenoVideoViewListener video : mVideos) {
            if (isVisibleInBounds(video)) {
                latest = video;
            }
        }

        for (ElrenoVideoViewListener video : mVideos) {
            if (video != latest) {
                video.onPause();
            }
        }

        if (latest != null && (force || latest != mPlayingVideo)) {
            latest.play();
        }
        mPlayingVideo = latest;
    }

    private boolean isVisibleInBounds(ElrenoVideoViewListener video) {
        if (!(video instanceof View) || !((View) video).isShown()) {
            return false;
        }

        Rect rect = new Rect();
        return ((View) video).getGlobalVisibleRect(rect) && (mBounds == null || Rect.intersects(mBounds, rect));
    }
}
