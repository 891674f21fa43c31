/*
 * Checks that a yellow-card row fills its clock text, its name in the Spanish translation, and a
 * team logo loaded from the test server.
 */
package elreno.view.described;

import static elreno.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.SoccerBoxScoreListDescriptor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import elreno.TestServer;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class YellowCardRowViewTest {
    @Rule
    public TestServer server = new TestServer();

    @Test
    @Config(qualifiers = "es")
    public void rowShowsClockLocalizedNameAndTeamLogo() {
        // Gson's fromJson parses leniently, so unquoted keys and single-quoted strings work.
        SoccerBoxScoreListDescriptor card = new Gson().fromJson("{clock:\"45'\",name:{text:'Yellow card',translations:{es:'Tarjeta amarilla'}},logo:{externalLink:'"
                + server.image(30, 30) + "'}}", SoccerBoxScoreListDescriptor.class);
        YellowCardRowView row = new YellowCardRowView(Robolectric.buildActivity(Activity.class).setup().get());
        // The row is initialised with the descriptor and position 0.
        row.init(card, 0);

        assertEquals("45'", ((TextView) row.findViewById(R.id.timer)).getText().toString());
        // The "es" qualifier on this test makes the row choose the Spanish translation over the
        // default text.
        assertEquals("Tarjeta amarilla", ((TextView) row.findViewById(R.id.playersName)).getText().toString());
        SimpleAssetImageView logo = row.findViewById(R.id.teamLogo);
        waitFor(logo::hasResult);
        // Once the logo has a result, its loaded URI must be the served logo URL.
        assertEquals(server.image(30, 30), logo.getLoadedImageUri().toString());
    }
}
