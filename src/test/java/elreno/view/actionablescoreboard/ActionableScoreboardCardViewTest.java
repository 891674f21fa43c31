package elreno.view.actionablescoreboard;

import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static elreno.view.actionablescoreboard.ActionableScoreboardViewTest.button;
import static elreno.view.actionablescoreboard.ActionableScoreboardViewTest.cards;
import static elreno.view.actionablescoreboard.ActionableScoreboardViewTest.event;
import static elreno.view.actionablescoreboard.ActionableScoreboardViewTest.show;
import static elreno.view.actionablescoreboard.ActionableScoreboardViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.common.DateTimeWrapper;
import com.sportinginnovations.elreno.fan360.common.LocalizedString;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.EpisodeDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VersusMetadata;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.VersusTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.UUID;

import elreno.ElrenoConfig;
import elreno.module.media.view.RadioService;
import elreno.util.ViewDescriptorUtils;
import elreno.util.imageLoader.ImageTestServer;
import elreno.view.SimpleAssetImageView;
import elreno.view.described.ButtonListEntryView;

@RunWith(RobolectricTestRunner.class)
public class ActionableScoreboardCardViewTest {
    @Rule
    public ImageTestServer images = new ImageTestServer();

    // Issue 5, job 3
    @Test
    @Config(qualifiers = "es-w1200dp-h800dp")
    public void cardsShowStatEventsLiveAndPregameAndNonStatEvents() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActionableEventDescriptor live = event("Soccer");
        live.location = "Main Stadium";
        live.versus = versus();
        live.live = true;
        live.period = "2nd";
        live.clock = "63:10";
        ActionableEventDescriptor pregame = event("Soccer");
        pregame.versus = versus();
        pregame.time = moment("HH:mm");
        pregame.date = moment("EEE d MMM");
        ActionableEventDescriptor nonStat = event("Golf");
        nonStat.live = true;
        nonStat.title = new LocalizedString();
        nonStat.title.text = "Final round";
        nonStat.title.translations = Map.of("es", "Ronda final");
        nonStat.image = new Asset();
        nonStat.image.externalLink = images.url(40, 40);
        View[] cards = cards(show(activity, live, pregame, nonStat));

        assertEquals("Soccer", text(cards[0], R.id.sportTypeTextView));
        assertEquals("Main Stadium", text(cards[0], R.id.venueTextView));
        ViewGroup sides = cards[0].findViewById(R.id.statVersusView);
        assertEquals(View.VISIBLE, sides.getVisibility());
        assertEquals("Home FC", text(sides.getChildAt(0), R.id.versusTeamName));
        assertEquals("2", text(sides.getChildAt(0), R.id.versusTeamValue));
        assertEquals("Away FC", text(sides.getChildAt(1), R.id.versusTeamName));
        SimpleAssetImageView homeLogo = sides.getChildAt(0).findViewById(R.id.versusTeamLogo);
        waitFor(homeLogo::hasResult);
        assertEquals(images.url(30, 30), homeLogo.getLoadedImageUri().toString());
        assertEquals("2nd", text(cards[0], R.id.currentPeriod));
        assertEquals("63:10", text(cards[0], R.id.clock));

        ViewGroup pregameSides = cards[1].findViewById(R.id.statVersusView);
        assertEquals("10-2-1", text(pregameSides.getChildAt(0), R.id.versusTeamValue));
        assertEquals(ViewDescriptorUtils.generateDateTimeStringFromWrapper(activity, pregame.time), text(cards[1], R.id.futureTimeTextView));
        assertEquals(ViewDescriptorUtils.generateDateTimeStringFromWrapper(activity, pregame.date), text(cards[1], R.id.clock));

        assertEquals(View.GONE, cards[2].findViewById(R.id.statVersusView).getVisibility());
        assertEquals("Ronda final", text(cards[2], R.id.nonStatEventTitle));
        assertEquals(activity.getString(R.string.live_text), text(cards[2], R.id.currentPeriod));
        assertEquals("", text(cards[2], R.id.clock));
        SimpleAssetImageView image = cards[2].findViewById(R.id.nonStatEventImage);
        waitFor(image::hasResult);
        assertEquals(nonStat.image.externalLink, image.getLoadedImageUri().toString());
    }

    // Issue 5, job 4
    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void cardShowsItsValidButtonsAndNavigates() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActionableEventDescriptor oneButton = event("Soccer");
        oneButton.firstButton.navigationValue = null;
        oneButton.secondButton = button(NavigationType.EXTERNAL_URL, "https://tickets.example/2", "Seats");
        ActionableEventDescriptor twoButtons = event("Rugby");
        twoButtons.secondButton = button(NavigationType.EXTERNAL_URL, "https://stats.example/3", "Stats");
        twoButtons.navigationType = NavigationType.INTERNAL_URL;
        twoButtons.navigationValue = "elreno://pages?key=rugby&title=Rugby";
        View[] cards = cards(show(activity, oneButton, twoButtons));

        ButtonListEntryView only = cards[0].findViewById(R.id.firstButton);
        assertEquals("Seats", ((TextView) only.getChildAt(1)).getText().toString());
        assertEquals(ElrenoConfig.callToActionColor(activity), ((ImageView) only.getChildAt(0)).getImageTintList().getDefaultColor());
        assertEquals(R.drawable.ic_button_link, shadowOf(only.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, cards[0].findViewById(R.id.secondButton).getVisibility());
        assertEquals(View.GONE, cards[0].findViewById(R.id.buttonDivider).getVisibility());
        assertEquals(View.VISIBLE, cards[1].findViewById(R.id.secondButton).getVisibility());
        assertEquals(View.VISIBLE, cards[1].findViewById(R.id.buttonDivider).getVisibility());

        only.performClick();
        assertEquals("https://tickets.example/2", shadowOf(activity).getNextStartedActivity().getDataString());
        cards[0].performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        cards[1].performClick();
        assertEquals("elreno-auth://pages?key=rugby&title=Rugby", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // Issue 5, job 4
    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void playEpisodeButtonAnimatesWhileItsEpisodePlaysAndUnbindsOnStop() {
        Application app = RuntimeEnvironment.getApplication();
        RadioService service = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
        EpisodeDescriptor episode = new EpisodeDescriptor();
        episode.id = UUID.randomUUID();
        episode.title = "Matchday";
        episode.audioUrl = "http://audio.example/matchday.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.audioUrl), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        service.play(episode);

        ActionableEventDescriptor playing = event("Soccer");
        playing.secondButton = button(NavigationType.PLAY_EPISODE, "elreno://episode?id=" + episode.id, "Listen");
        ActionableEventDescriptor other = event("Rugby");
        other.firstButton = button(NavigationType.PLAY_EPISODE, "elreno://episode?id=" + UUID.randomUUID(), "Listen");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        View[] cards = cards(show(controller.get(), playing, other));
        ButtonListEntryView playingButton = cards[0].findViewById(R.id.secondButton);
        ButtonListEntryView otherButton = cards[1].findViewById(R.id.firstButton);

        assertTrue(playingButton.getDrawable() instanceof AnimationDrawable);
        assertEquals(R.drawable.ic_button_play, shadowOf(otherButton.getDrawable()).getCreatedFromResId());

        service.pauseRadio();
        assertEquals(R.drawable.ic_button_play, shadowOf(playingButton.getDrawable()).getCreatedFromResId());

        controller.pause().stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(cards[0]));
    }

    private VersusMetadata versus() {
        VersusMetadata versus = new VersusMetadata();
        versus.home = team("Home FC", "2", "10-2-1");
        versus.away = team("Away FC", "1", "4-5-3");
        return versus;
    }

    private VersusTeam team(String name, String score, String record) {
        VersusTeam team = new VersusTeam();
        team.name = name;
        team.score = score;
        team.record = record;
        team.logoUrl = images.url(30, 30);
        return team;
    }

    private static DateTimeWrapper moment(String pattern) {
        DateTimeWrapper wrapper = new DateTimeWrapper();
        wrapper.timestamp = 1_760_000_000_000L;
        wrapper.pattern = pattern;
        return wrapper;
    }
}
