package elreno.view.described;

import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.common.LocalizedString;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import elreno.util.imageLoader.ImageTestServer;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class YellowCardRowViewTest {
    @Rule
    public ImageTestServer images = new ImageTestServer();

    // Issue 11, job 1
    @Test
    @Config(qualifiers = "es")
    public void rowShowsClockLocalizedNameAndTeamLogo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoccerBoxScoreListDescriptor card = new SoccerBoxScoreListDescriptor();
        card.clock = "45'";
        card.name = new LocalizedString();
        card.name.text = "Yellow card: Smith";
        card.name.translations = Map.of("es", "Tarjeta amarilla: Smith");
        card.logo = new Asset();
        card.logo.externalLink = images.url(30, 30);

        YellowCardRowView row = new YellowCardRowView(activity);
        row.init(card, 0);

        assertEquals("45'", ((TextView) row.findViewById(R.id.timer)).getText().toString());
        assertEquals("Tarjeta amarilla: Smith", ((TextView) row.findViewById(R.id.playersName)).getText().toString());
        SimpleAssetImageView logo = row.findViewById(R.id.teamLogo);
        waitFor(logo::hasResult);
        assertEquals(card.logo.externalLink, logo.getLoadedImageUri().toString());
    }
}
