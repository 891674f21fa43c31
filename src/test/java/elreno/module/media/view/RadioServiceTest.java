package elreno.module.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import elreno.module.media.view.RadioService.RadioServiceState;
import elreno.util.ElrenoAudioPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {
    private final List<RadioServiceState> states = new ArrayList<>();
    private Application app;
    private RadioService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(RadioService.class).create().get();
        service.addOnRadioServiceStateChangedListener(states::add);
    }

    @After
    public void tearDown() {
        RadioService.SERVICE_RUNNING = false;
    }

    @Test
    public void positionIsKeptPerEpisodeAndAFinishedEpisodeClearsIt() {
        EpisodeDescriptor first = episode("http://audio.test/first.mp3");
        EpisodeDescriptor second = episode("http://audio.test/second.mp3");
        service.play(first);
        idle(Duration.ofSeconds(10));
        service.play(second);
        int kept = ElrenoAudioPreferences.INSTANCE.getAudioDuration(app, first.id);
        assertTrue("kept " + kept, kept >= 9_000 && kept <= 10_000);
        idle(Duration.ofSeconds(1));

        // resumed at the kept position, so it ends within the remaining ~50 s of 60 s
        states.clear();
        service.play(first);
        idle(Duration.ofSeconds(51));
        assertEquals(List.of(RadioServiceState.PREPARING, RadioServiceState.PLAYING, RadioServiceState.STOPPED), states);
        assertEquals(0, ElrenoAudioPreferences.INSTANCE.getAudioDuration(app, first.id));
        assertFalse(RadioService.SERVICE_RUNNING);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** A 60 s episode that takes 0.1 s to prepare. */
    private static EpisodeDescriptor episode(String audioUrl) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), new ShadowMediaPlayer.MediaInfo(60_000, 100));
        EpisodeDescriptor episode = new EpisodeDescriptor();
        episode.id = UUID.randomUUID();
        episode.title = audioUrl;
        episode.audioUrl = audioUrl;
        return episode;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
