/*
 * Checks the banner adapter inside a ViewPager that loads each page's image from the test server.
 * A sponsor view is logged only for the page that is visible, and a visible-page change logs the
 * next sponsor. A tap opens the link and logs a widget tap and a sponsor click.
 */
package elreno.view.described.adapters;

import static elreno.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ClickableImageDescriptor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import elreno.TestServer;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class BannerCardImagesAdapterTest {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Kept as a field so the page helper can reach the pager's children.
     */
    private ViewPager pager;

    private static List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private SimpleAssetImageView page(int position) {
        // This relies on the pager holding its pages as direct children in position order.
        return (SimpleAssetImageView) pager.getChildAt(position);
    }

    @Test
    public void pagesLoadTheirImagesReportSponsorsWhenSeenAndNavigateOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The first banner has both imageUrl and image and is expected to load imageUrl, the
        // 30-pixel image. The second banner has only image.
        String banners = "[{imageUrl:'" + server.image(30, 20) + "',image:{externalLink:'" + server.image(40, 20) + "'},sponsorAssetMetadata:{sponsor:acme},"
                + "link:{navigationType:EXTERNAL_URL,navigationValue:'https://example.com/acme'}},"
                + "{image:{externalLink:'" + server.image(50, 20) + "'},sponsorAssetMetadata:{sponsor:beta}}]";
        BannerCardImagesAdapter adapter = new BannerCardImagesAdapter(activity, Arrays.asList(new Gson().fromJson(banners, ClickableImageDescriptor[].class)));
        pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // Running the main looper lets the pager build its pages, which starts their image loads.
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> page(0).hasResult() && page(1).hasResult());
        assertEquals(server.image(30, 20), page(0).getLoadedImageUri().toString());
        assertEquals(server.image(50, 20), page(1).getLoadedImageUri().toString());
        // only the visible page's image counts as seen
        assertEquals(List.of("event view_sponsor_asset {sponsor=acme, view_type=IMAGE_WIDGET}"), events());
        pager.setCurrentItem(1, false);
        // Telling the adapter that page 1 is visible logs beta's sponsor view after acme's.
        adapter.setVisiblePage(1);
        assertEquals("event view_sponsor_asset {sponsor=beta, view_type=IMAGE_WIDGET}", events().get(1));

        // The log is cleared so that only the events from the tap are left to compare.
        ShadowLog.clear();
        page(0).performClick();
        assertEquals("https://example.com/acme", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of("event Image widget tap {category=Event, label=https://example.com/acme}",
                "event click_sponsor_asset {sponsor=acme, view_type=IMAGE_WIDGET}"), events());
    }
}
