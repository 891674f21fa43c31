package elreno.view.actionablescoreboard;

import static elreno.TestServer.waitFor;
import static elreno.view.actionablescoreboard.ActionableScoreboardViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.graphics.drawable.AnimationDrawable;
import android.view.*;
import android.widget.ImageView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.UUID;

import elreno.*;
import elreno.module.main.ElrenoHomeActivity;
import elreno.module.media.view.RadioService;
import elreno.view.SimpleAssetImageView;
import elreno.view.described.ButtonListEntryView;

/**
 * The Spanish-locale qualifier makes the card pick the "es" translation of the title. The size
 * qualifiers give a 1200 by 800 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-w1200dp-h800dp")
public class ActionableScoreboardCardViewTest {
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void showsStatEventsLiveAndPregameAndNonStatEvents() {
        // Both stat events share these versus teams, and only the home side has a score.
        String versus = "'versus':{'home':{'name':'Home FC','score':'2'},'away':{'name':'Away FC'}}," + BUTTON;
        // The three cards are a live soccer event, a pregame soccer event with time and date
        // patterns, and a live golf event with no stat. The golf event has a translated title and
        // a served image.
        Activity activity = open(server,
                "{'sportType':'Soccer','location':'Arena','live':true,'period':'2nd','clock':'63:10'," + versus + "}",
                "{'sportType':'Soccer','time':{'timestamp':1760000000000,'pattern':'yyyy'},'date':{'timestamp':1760000000000,'pattern':'yyyy-MM'}," + versus + "}",
                "{'sportType':'Golf','live':true,'title':{'text':'Final round','translations':{'es':'Ronda final'}},'image':{'externalLink':'"
                        + server.image(40, 40) + "'}," + BUTTON + "}").get();

        View live = card(activity, 0);
        assertEquals("Soccer", text(live, R.id.sportTypeTextView));
        assertEquals("Arena", text(live, R.id.venueTextView));
        ViewGroup sides = live.findViewById(R.id.statVersusView);
        assertEquals("Home FC", text(sides.getChildAt(0), R.id.versusTeamName));
        assertEquals("2", text(sides.getChildAt(0), R.id.versusTeamValue));
        assertEquals("Away FC", text(sides.getChildAt(1), R.id.versusTeamName));
        assertEquals("2nd", text(live, R.id.currentPeriod));
        assertEquals("63:10", text(live, R.id.clock));

        View pregame = card(activity, 1);
        // Both fields use the same timestamp, each formatted with its own pattern. The time field
        // shows only the year, and the clock slot shows the year and month.
        assertEquals("2025", text(pregame, R.id.futureTimeTextView));
        assertEquals("2025-10", text(pregame, R.id.clock));

        View nonStat = card(activity, 2);
        assertEquals(View.GONE, nonStat.findViewById(R.id.statVersusView).getVisibility());
        assertEquals("Ronda final", text(nonStat, R.id.nonStatEventTitle));
        // A live event with no stat shows the app's live string where the period would be.
        assertEquals(activity.getString(R.string.live_text), text(nonStat, R.id.currentPeriod));
        SimpleAssetImageView image = nonStat.findViewById(R.id.nonStatEventImage);
        waitFor(image::hasResult);
        assertEquals(server.image(40, 40), image.getLoadedImageUri().toString());
        ((ActionableScoreboardCardView) live).update(((ActionableScoreboardCardView) nonStat).getData());
        // Giving the stat card the non-stat card's data makes the title visible on it, so update
        // sets visibility again and does not keep the first layout.
        assertEquals(View.VISIBLE, live.findViewById(R.id.nonStatEventTitle).getVisibility());
    }

    @Test
    public void showsValidButtonsNavigatesAndAnimatesThePlayingEpisodeUntilStopped() {
        // The bind for RadioService is answered with this service's binder, so every card that
        // binds gets the same running service.
        Application app = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
        EpisodeDescriptor episode = new EpisodeDescriptor();
        episode.id = UUID.randomUUID();
        episode.audioUrl = "http://a.example/e.mp3";
        // The shadow media player needs media info for the data source before it can play it. The
        // arguments are a duration of 60 000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.audioUrl), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // The episode starts before the page opens, so the card whose button names this id sees it
        // already playing.
        service.play(episode);

        // The navigation value is left open, and each use closes it with an episode id and "'}".
        String play = "{'navigationType':'PLAY_EPISODE','name':{'text':'Play'},'navigationValue':'elreno://episode?id=";
        // Card one pairs a button with no navigation value with a play button for the running
        // episode, and it has no navigation of its own. Card two has its own internal navigation,
        // a play button for some other episode, and a stats link.
        ActivityController<ElrenoHomeActivity> home = open(server,
                "{'sportType':'Soccer','firstButton':{'navigationType':'EXTERNAL_URL','name':{'text':'Bad'}},'secondButton':" + play + episode.id + "'}}",
                "{'sportType':'Rugby','navigationType':'INTERNAL_URL','navigationValue':'elreno://pages?key=r','firstButton':" + play
                        + UUID.randomUUID() + "'},'secondButton':{'navigationType':'EXTERNAL_URL','navigationValue':'https://s.example','name':{'text':'Stats'}}}");
        Activity activity = home.get();
        View one = card(activity, 0);
        View two = card(activity, 1);
        // The play button was given as the second button but is looked up in the first slot. This
        // shows that the invalid button is dropped and the valid one moves up.
        ButtonListEntryView playing = one.findViewById(R.id.firstButton);
        // With one valid button the divider is hidden, and with two valid buttons it is shown.
        assertEquals(View.GONE, one.findViewById(R.id.buttonDivider).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.buttonDivider).getVisibility());
        waitFor(() -> playing.getDrawable() instanceof AnimationDrawable);
        // A button for an episode that is not playing keeps the static play icon.
        assertEquals(R.drawable.ic_button_play, shadowOf(((ButtonListEntryView) two.findViewById(R.id.firstButton)).getDrawable()).getCreatedFromResId());
        ButtonListEntryView stats = two.findViewById(R.id.secondButton);
        // The stats button's icon is tinted with the configured call-to-action color.
        assertEquals(ElrenoConfig.callToActionColor(activity), ((ImageView) stats.getChildAt(0)).getImageTintList().getDefaultColor());

        stats.performClick();
        assertEquals("https://s.example", shadowOf(activity).getNextStartedActivity().getDataString());
        one.performClick();
        // Card one has no navigation of its own, so tapping it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        two.performClick();
        // The expected data has the same host and query as the navigation value but uses the
        // elreno-auth scheme.
        assertEquals("elreno-auth://pages?key=r", shadowOf(activity).getNextStartedActivity().getDataString());

        service.pauseRadio();
        // Pausing the radio puts the static play icon back.
        assertEquals(R.drawable.ic_button_play, shadowOf(playing.getDrawable()).getCreatedFromResId());
        home.pause().stop();
        // Stopping the activity unbinds the card's service connection and removes the card from
        // the service's listener list, which is read by reflection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(one));
        assertFalse(((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(service, "mListeners")).contains(one));
        home.start().resume();
        // Starting the activity again brings back the animation for the episode that is still
        // playing.
        waitFor(() -> playing.getDrawable() instanceof AnimationDrawable);
        ((ActionableScoreboardCardView) two).update(((ActionableScoreboardCardView) one).getData());
        two.performClick();
        // After taking card one's data, card two also has no navigation, so tapping it starts
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
