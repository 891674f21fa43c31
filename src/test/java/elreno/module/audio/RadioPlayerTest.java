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
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import elreno.module.ElrenoActivity;
import elreno.module.main.ElrenoHomeActivity;
import elreno.module.media.view.RadioService;
import elreno.module.media.view.RadioService.RadioServiceState;
import elreno.setting.ElrenoSettings;
import elreno.util.ElrenoAudioPreferences;
import elreno.view.described.ButtonListEntryView;
import elreno.view.dock.DockedAudioPlayerFragment;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the episode of the home page's play-episode button: the full player, RadioService, the
 * dock and the notification, with the page and the episode served by a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {
    private static final String ID = "6f1c2a9e-3b4d-4e8f-9a0b-1c2d3e4f5a6b";
    private static final String AUDIO = "http://audio.test/episode.mp3";
    private static final String PAGE = "{\"viewDescriptors\":[{\"id\":\"scoreboard\",\"type\":\"ACTIONABLE_SCOREBOARD\","
            + "\"events\":[{\"sportType\":\"Soccer\",\"location\":\"Stadium\",\"title\":{\"text\":\"Matchday\"},"
            + "\"firstButton\":{\"navigationType\":\"PLAY_EPISODE\",\"navigationValue\":\"elreno://episode?id=" + ID + "\","
            + "\"name\":{\"text\":\"Listen\"}}}]}]}";

    private final List<String> episodeRequests = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private Application app;
    private RadioService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // LocalBroadcastManager is a process-wide singleton: drop the one that holds an earlier
        // test's application and receivers
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("/pages/")) {
                    return new MockResponse().setBody(PAGE);
                }
                if (request.getPath().contains("/episodes/")) {
                    episodeRequests.add(request.getPath());
                    return new MockResponse().setBody("{\"id\":\"" + ID + "\",\"title\":\"Matchday Radio\",\"imageUrl\":\""
                            + server.url("/episode.png") + "\",\"audioUrl\":\"" + AUDIO + "\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ElrenoSettings.INSTANCE.setFan360CoreURL(app, server.url("/").toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60_000, 500));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service = Robolectric.buildService(RadioService.class).create().get();
        Intent bind = new Intent(app, RadioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(bind));
    }

    @After
    public void tearDown() throws IOException {
        RadioService.SERVICE_RUNNING = false;
        server.shutdown();
    }

    @Test
    public void playEpisodeButtonOpensOneFullPlayerAndBindsTheService() {
        ElrenoHomeActivity activity = home().get();
        tapPlayEpisode(activity);
        tapPlayEpisode(activity);

        assertEquals(2, episodeRequests.size());
        assertEquals("/edge/organizations/demo/episodes/" + ID, episodeRequests.get(0));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RadioPlayerFragment).count());
        View view = player(activity).getView();
        assertSame(activity.findViewById(android.R.id.content), view.getParent());
        assertTrue(view.isClickable());
        assertEquals("Matchday Radio", ((TextView) activity.findViewById(R.id.radioPlayerTitle)).getText().toString());
        List<?> bound = shadowOf(app).getBoundServiceConnections();
        assertTrue(bound.contains(activity) && bound.contains(player(activity)));
    }

    @Test
    public void playStartsTheForegroundServiceAndPausePausesIt() {
        ElrenoHomeActivity activity = home().get();
        tapPlayEpisode(activity);
        List<RadioServiceState> states = new CopyOnWriteArrayList<>();
        service.addOnRadioServiceStateChangedListener(states::add);
        ToggleButton toggle = activity.findViewById(R.id.radioPlayerPlayPause);

        toggle.performClick();
        assertEquals(List.of(RadioServiceState.PREPARING), states);
        idle(Duration.ofSeconds(1));
        assertTrue(service.isPlaying() && toggle.isChecked() && RadioService.SERVICE_RUNNING);
        assertEquals(UUID.fromString(ID), service.getCurrentBroadcast().id);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        idle(Duration.ofSeconds(10));
        toggle.performClick();
        assertEquals(List.of(RadioServiceState.PREPARING, RadioServiceState.PLAYING, RadioServiceState.PAUSED), states);
        assertFalse(service.isPlaying() || toggle.isChecked());
        int kept = ElrenoAudioPreferences.INSTANCE.getAudioDuration(app, UUID.fromString(ID));
        assertTrue("kept " + kept, kept >= 10_000 && kept <= 11_000);
    }

    @Test
    public void closingWhilePlayingDocksThePlayerWhoseToggleAndTapWork() {
        ElrenoHomeActivity activity = home().get();
        tapPlayEpisode(activity);
        play(activity);

        activity.findViewById(R.id.radioPlayerClose).performClick();
        idle(Duration.ofMillis(500));
        assertNull(player(activity));
        assertTrue(dock(activity) instanceof DockedAudioPlayerFragment);
        assertEquals("Matchday Radio", ((TextView) activity.findViewById(R.id.episodeTitle)).getText().toString());
        ToggleButton dockToggle = activity.findViewById(R.id.playPauseButton);
        assertTrue(dockToggle.isChecked());
        dockToggle.performClick();
        assertFalse(service.isPlaying());
        dockToggle.performClick();
        assertTrue(service.isBuffering() || service.isPlaying());

        activity.getDockedView().performClick();
        idle(Duration.ofMillis(500));
        assertNotNull(player(activity));
        assertNull(dock(activity));
    }

    @Test
    public void withoutPlaybackClosingRemovesThePlayerAndTheDockGoesOnlyWhenNothingPlays() {
        ElrenoHomeActivity activity = home().get();
        tapPlayEpisode(activity);
        activity.onBackPressed();
        idle(Duration.ofMillis(500));
        assertNull(player(activity));
        assertNull(dock(activity));

        tapPlayEpisode(activity);
        play(activity);
        activity.onBackPressed();
        idle(Duration.ofMillis(500));
        swipe(activity.getDockedView());
        assertNotNull(dock(activity));
        service.pauseRadio();
        swipe(activity.getDockedView());
        assertNull(dock(activity));
        assertEquals(View.GONE, activity.getDockedView().getVisibility());

        // a screen started while audio plays shows the dock; the end of the episode removes it
        service.startRadio();
        idle(Duration.ofSeconds(1));
        ElrenoHomeActivity second = home().get();
        idle(Duration.ofMillis(500));
        assertNotNull(dock(second));
        idle(Duration.ofSeconds(60));
        assertFalse(RadioService.SERVICE_RUNNING);
        assertNull(dock(second));
    }

    @Test
    public void notificationTapOpensTheAppShowingThePlayerOnce() {
        ActivityController<ElrenoHomeActivity> first = home();
        tapPlayEpisode(first.get());
        play(first.get());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent tap = new Intent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(ElrenoHomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(UUID.fromString(ID), ((EpisodeDescriptor) tap.getParcelableExtra("episodeExtra")).id);
        first.pause().stop().destroy();

        ActivityController<ElrenoHomeActivity> opened = Robolectric.buildActivity(ElrenoHomeActivity.class, tap).setup();
        idle(Duration.ofMillis(500));
        assertNotNull(player(opened.get()));
        assertEquals(1, episodeRequests.size());
        opened.get().onBackPressed();
        idle(Duration.ofMillis(500));
        opened.pause().resume();
        idle(Duration.ofMillis(500));
        assertNull(player(opened.get()));
    }

    private ActivityController<ElrenoHomeActivity> home() {
        ActivityController<ElrenoHomeActivity> controller = Robolectric.buildActivity(ElrenoHomeActivity.class).setup();
        waitFor(() -> {
            ButtonListEntryView button = controller.get().findViewById(R.id.firstButton);
            return button != null && button.getButtonDescriptor() != null;
        });
        return controller;
    }

    private void tapPlayEpisode(ElrenoHomeActivity activity) {
        int requests = episodeRequests.size();
        activity.findViewById(R.id.firstButton).performClick();
        waitFor(() -> episodeRequests.size() > requests && player(activity) != null && player(activity).getView() != null);
        // lets a repeated tap's answer arrive too
        for (int i = 0; i < 4; i++) {
            pump();
        }
        idle(Duration.ofMillis(100));
    }

    private void play(ElrenoHomeActivity activity) {
        activity.findViewById(R.id.radioPlayerPlayPause).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());
    }

    private static Fragment player(ElrenoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(ElrenoActivity.FULL_SCREEN_FRAGMENT);
    }

    private static Fragment dock(ElrenoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("docked_frag");
    }

    /** Drags the view sideways well past its width. */
    private static void swipe(View view) {
        long time = SystemClock.uptimeMillis();
        float width = 1.5f * Math.max(view.getWidth(), 100);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10 + width, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10 + width, 10, 0));
        idle(Duration.ofSeconds(1));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            pump();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Gives the server and Retrofit's thread real time, then runs what they posted. */
    private static void pump() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(Duration.ofMillis(50));
    }
}
