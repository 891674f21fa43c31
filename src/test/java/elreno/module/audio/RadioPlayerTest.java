/*
 * Runs radio playback end to end. The home page has one scoreboard button that plays episode ID,
 * and the episode JSON points to an audio URL that ShadowMediaPlayer knows as 60 s long with 500
 * ms of preparation. setUp creates a RadioService directly and registers its binder, so every
 * bindService call in the app gets that instance and the tests can read its state. Tests tap the
 * button through tapPlayEpisode and move time on with idle. They cover opening one full player,
 * resuming from a saved position, docking and undocking, and opening from the notification.
 * tearDown resets the service's static running flag for the next test.
 */
package elreno.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import elreno.TestServer;
import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoHomeActivity;
import elreno.module.media.view.RadioService;
import elreno.module.media.view.RadioService.RadioServiceState;
import elreno.util.ElrenoAudioPreferences;
import elreno.view.described.ButtonListEntryView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {
    /**
     * Static, so every test in the run uses the same episode id and paths.
     */
    private static final UUID ID = UUID.randomUUID();
    private static final String EPISODE = "/edge/organizations/demo/episodes/" + ID;
    /**
     * Not served by TestServer; the shadow player is given its media info directly.
     */
    private static final String AUDIO = "http://audio.test/episode.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    private RadioService service;

    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void setUp() {
        server.json("/edge/organizations/demo/pages/home", "{\"viewDescriptors\":[{\"id\":\"s\",\"type\":\"ACTIONABLE_SCOREBOARD\",\"events\":[{\"sportType\":\"Soccer\",\"firstButton\":"
                + "{\"navigationType\":\"PLAY_EPISODE\",\"navigationValue\":\"elreno://episode?id=" + ID + "\",\"name\":{\"text\":\"Listen\"}}}]}]}");
        server.json(EPISODE, "{\"id\":\"" + ID + "\",\"title\":\"Radio\",\"imageUrl\":\"" + server.image(8, 8)
                + "\",\"audioUrl\":\"" + AUDIO + "\"}");
        // 60000 ms of duration and 500 ms of preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60_000, 500));
        // Granted so the service can post its foreground notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.buildService(RadioService.class).create().get();
        // Makes every bind to RadioService receive this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset before the next test.
        RadioService.SERVICE_RUNNING = false;
    }

    @Test
    public void playEpisodeButtonOpensOneFullPlayerAndBindsTheService() throws Exception {
        ElrenoHomeActivity activity = home().get();
        tapPlayEpisode(activity);
        tapPlayEpisode(activity);
        // Two taps make two episode requests but leave one full-screen player.
        assertEquals(List.of(EPISODE, EPISODE), episodeRequests());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RadioPlayerFragment).count());
        // The player's view is attached directly to the window's content view.
        assertSame(activity.findViewById(android.R.id.content), player(activity).getView().getParent());
        assertEquals("Radio", ((TextView) activity.findViewById(R.id.radioPlayerTitle)).getText().toString());
        // Both the screen and the player fragment must be bound to the service.
        assertTrue(shadowOf(app).getBoundServiceConnections().containsAll(List.of(activity, player(activity))));
    }

    @Test
    public void playResumesAtTheKeptPositionAndPauseKeepsItTillTheEnd() throws Exception {
        ElrenoAudioPreferences.INSTANCE.addAudioDuration(app, ID, 30_000);
        ElrenoHomeActivity activity = home().get();
        tapPlayEpisode(activity);
        List<RadioServiceState> states = new ArrayList<>();
        service.addOnRadioServiceStateChangedListener(states::add);
        ToggleButton toggle = activity.findViewById(R.id.radioPlayerPlayPause);
        toggle.performClick();
        // Right after the tap, only the PREPARING state has been sent.
        assertEquals(List.of(RadioServiceState.PREPARING), states);
        // One second passes the 500 ms preparation.
        idle(1000);
        assertTrue(toggle.isChecked() && RadioService.SERVICE_RUNNING);
        idle(10_000);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        // The saved 30000 ms, plus 500 ms played in the first second and 10000 ms more, gives
        // about 40500 ms.
        assertEquals(40_500, ElrenoAudioPreferences.INSTANCE.getAudioDuration(app, ID), 500);
        toggle.performClick();
        // Starting from about 40.5 s, 20 s runs past the 60 s end, so playback stops.
        idle(20_000);
        assertEquals(List.of(RadioServiceState.PREPARING, RadioServiceState.PLAYING, RadioServiceState.PAUSED,
                RadioServiceState.PLAYING, RadioServiceState.STOPPED), states);
        // Reaching the end resets the saved position to 0.
        assertEquals(0, ElrenoAudioPreferences.INSTANCE.getAudioDuration(app, ID));
        assertTrue(shadowOf(service).isForegroundStopped() && !RadioService.SERVICE_RUNNING);
    }

    @Test
    public void closingDocksThePlayerWhilePlayingAndTheDockGoesOnlyWhenNothingPlays() throws Exception {
        ActivityController<ElrenoHomeActivity> screen = home();
        ElrenoHomeActivity activity = screen.get();
        tapPlayEpisode(activity);
        // Back with nothing playing closes the player and leaves no dock.
        activity.onBackPressed();
        idle(500);
        assertNull(player(activity));
        assertNull(dock(activity));

        tapPlayEpisode(activity);
        play(activity);
        activity.findViewById(R.id.radioPlayerClose).performClick();
        idle(500);
        assertNull(player(activity));
        // Closing while playing docks the player and shows the episode title.
        assertEquals("Radio", ((TextView) activity.findViewById(R.id.episodeTitle)).getText().toString());
        ToggleButton dockToggle = activity.findViewById(R.id.playPauseButton);
        dockToggle.performClick();
        assertFalse(service.isPlaying());
        // A full lifecycle round between the two taps checks that the dock's toggle still controls
        // the service.
        screen.pause().stop().start().resume();
        idle(100);
        dockToggle.performClick();
        assertTrue(service.isPlaying());
        swipe(activity.getDockedView());
        // Swiping while audio plays keeps the dock.
        assertNotNull(dock(activity));
        View docked = dock(activity).getView();
        activity.getDockedView().performClick();
        idle(500);
        assertNotNull(player(activity));
        assertNull(dock(activity));
        // The dock's view must no longer be bound once the full player reopens.
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(docked));

        // Back while playing docks the player again, and after a pause a swipe removes the dock
        // and hides it.
        activity.onBackPressed();
        idle(500);
        service.pauseRadio();
        swipe(activity.getDockedView());
        assertNull(dock(activity));
        assertEquals(View.GONE, activity.getDockedView().getVisibility());
        // a screen started while audio plays shows the dock
        service.startRadio();
        ElrenoHomeActivity second = home().get();
        idle(500);
        assertNotNull(dock(second));
        // One minute runs past the 60 s track, so the dock goes away.
        idle(60_000);
        assertNull(dock(second));
    }

    @Test
    public void notificationTapOpensTheAppShowingThePlayerOnce() throws Exception {
        ActivityController<ElrenoHomeActivity> first = home();
        tapPlayEpisode(first.get());
        play(first.get());
        // Reads the intent saved in the notification's PendingIntent.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(ElrenoHomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ID, ((EpisodeDescriptor) tap.getParcelableExtra("episodeExtra")).id);
        first.pause().stop().destroy();

        // A new home screen opened from that intent shows the player without requesting the
        // episode again.
        ActivityController<ElrenoHomeActivity> opened = Robolectric.buildActivity(ElrenoHomeActivity.class, new Intent(tap)).setup();
        idle(500);
        assertNotNull(player(opened.get()));
        assertEquals(1, episodeRequests().size());
        opened.get().onBackPressed();
        idle(500);
        opened.pause().resume();
        idle(500);
        // The player does not come back on resume after it has been closed.
        assertNull(player(opened.get()));
    }

    private ActivityController<ElrenoHomeActivity> home() {
        ActivityController<ElrenoHomeActivity> controller = Robolectric.buildActivity(ElrenoHomeActivity.class).setup();
        TestServer.waitFor(() -> {
            // The page is ready when the first button has its descriptor bound.
            ButtonListEntryView button = controller.get().findViewById(R.id.firstButton);
            return button != null && button.getButtonDescriptor() != null;
        });
        return controller;
    }

    private List<String> episodeRequests() {
        // Recorded paths keep their queries, so matching on "/episodes/" counts every episode GET.
        return server.paths("GET").stream().filter(path -> path.contains("/episodes/")).collect(Collectors.toList());
    }

    private void tapPlayEpisode(ElrenoHomeActivity activity) throws InterruptedException {
        int before = episodeRequests().size();
        activity.findViewById(R.id.firstButton).performClick();
        TestServer.waitFor(() -> episodeRequests().size() > before && activity.findViewById(R.id.radioPlayerTitle) != null);
        // A real sleep, because answers arrive on the server's thread.
        Thread.sleep(200); // lets a repeated tap's answer arrive too
        idle(100);
    }

    private void play(ElrenoHomeActivity activity) {
        activity.findViewById(R.id.radioPlayerPlayPause).performClick();
        // The one-second idle passes the 500 ms preparation before the check.
        idle(1000);
        assertTrue(service.isPlaying());
    }

    private static Fragment player(ElrenoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(ElrenoActivity.FULL_SCREEN_FRAGMENT);
    }

    private static Fragment dock(ElrenoActivity activity) {
        // The dock fragment is looked up by this literal tag.
        return activity.getSupportFragmentManager().findFragmentByTag("docked_frag");
    }

    /** Drags the view sideways far past its width. */
    private static void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        // Goes down at x 10 and moves to x 2000 within 50 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 2000, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 2000, 10, 0));
        // Runs one second of main-looper time so that work posted by the swipe completes.
        idle(1000);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
