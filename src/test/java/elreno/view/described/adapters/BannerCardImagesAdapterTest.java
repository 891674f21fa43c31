package elreno.view.described.adapters;

import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ClickableImageDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import elreno.util.imageLoader.ImageTestServer;
import elreno.view.SimpleAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class BannerCardImagesAdapterTest {
    @Rule
    public ImageTestServer images = new ImageTestServer();

    private static ClickableImageDescriptor banner(String imageUrl, String assetUrl, String sponsor) {
        ClickableImageDescriptor banner = new ClickableImageDescriptor();
        banner.imageUrl = imageUrl;
        banner.image = new Asset();
        banner.image.externalLink = assetUrl;
        banner.sponsorAssetMetadata = Map.of("sponsor", sponsor);
        return banner;
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static SimpleAssetImageView page(ViewPager pager, String url) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            SimpleAssetImageView page = (SimpleAssetImageView) pager.getChildAt(i);
            if (page.hasResult() && url.equals(page.getLoadedImageUri().toString())) {
                return page;
            }
        }
        return null;
    }

    // Issue 11, job 2
    @Test
    public void pagesLoadTheirImagesReportSponsorsWhenSeenAndNavigateOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickableImageDescriptor first = banner(images.url(30, 20), images.url(40, 20), "acme");
        first.link = new NavigableDescriptor();
        first.link.navigationType = NavigationType.EXTERNAL_URL;
        first.link.navigationValue = "https://example.com/acme";
        ClickableImageDescriptor second = banner(null, images.url(50, 20), "beta");
        BannerCardImagesAdapter adapter = new BannerCardImagesAdapter(activity, List.of(first, second));
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> page(pager, images.url(30, 20)) != null && page(pager, images.url(50, 20)) != null);
        // the first page was visible when its image arrived; the second is off screen
        assertEquals(List.of("event view_sponsor_asset {sponsor=acme, view_type=IMAGE_WIDGET}"), events());
        pager.setCurrentItem(1, false);
        adapter.setVisiblePage(1);
        assertEquals("event view_sponsor_asset {sponsor=beta, view_type=IMAGE_WIDGET}", events().get(1));

        ShadowLog.clear();
        page(pager, images.url(30, 20)).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/acme", opened.getDataString());
        assertEquals(List.of("event Image widget tap {category=" + elreno.domain.ElrenoGACategory.EVENT.getReadableValue() + ", label=https://example.com/acme}",
                "event click_sponsor_asset {sponsor=acme, view_type=IMAGE_WIDGET}"), events());
        assertFalse(page(pager, images.url(50, 20)).performClick());
    }
}
