package elreno.module.video;

/**
 * A row that plays a video. Its host pauses, releases and sets up its player, and
 * {@link VideoScrollListener} plays it when it is the latest visible video.
 */
public interface ElrenoVideoViewListener {
    void onPause();

    /**
     * @return the player, or null when none could be set up
     */
    Object setupPlayer();

    void releasePlayer();

    void play();
}
