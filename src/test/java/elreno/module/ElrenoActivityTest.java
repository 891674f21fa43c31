/*
 * Checks behaviour shared by ElrenoActivity screens, using ElrenoHomeActivity,
 * FullScreenImageActivity and a subclass with no layout. Each test gets a TestServer and starts
 * signed out because signOut clears settings and the account. Screens are opened with deep links
 * through Robolectric controllers, and results are read from views, shadows, toasts and the
 * FirebaseAnalytics log tag. The areas covered are link arguments and titles, the shared layout
 * and up navigation, toolbar transparency drawn to a bitmap, delayed progress, the sponsor logo
 * from the main config, result merging, restarts of links when signed in, account restore,
 * settings reset and analytics logging.
 */
package elreno.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.account.Account;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import elreno.TestServer;
import elreno.domain.ElrenoGACategory;
import elreno.manager.AccountManager;
import elreno.manager.AuthenticationManager;
import elreno.manager.FirebaseAnalyticsManager;
import elreno.module.images.FullScreenImageActivity;
import elreno.module.main.ElrenoHomeActivity;
import elreno.providers.ElrenoConfigProvider;
import elreno.setting.ElrenoSettings;
import elreno.util.ElrenoAudioPreferences;
import elreno.view.AbstractAssetImageView;

@RunWith(RobolectricTestRunner.class)
public class ElrenoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestServer server = new TestServer();

    @Before
    public void signOut() {
        // Clearing the settings and then setting a null account puts every test in a signed-out
        // state.
        ElrenoSettings.INSTANCE.clear(app);
        AccountManager.getInstance().reinitializeElrenoFromAccount(app, null);
    }

    /**
     * The extras give "key" a value that a query can override, plus "e", which should survive.
     */
    private static ElrenoHomeActivity home(String link) {
        return Robolectric.buildActivity(ElrenoHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("key", "extra").putExtra("e", "v")).setup().get();
    }

    @Test
    public void deepLinkQueryIsMergedOverExtrasAndNamesTheTitle() {
        ElrenoHomeActivity activity = home("elreno://pages?key=news&title=News&live=true&a=1&amp;b=2");
        // The query overrides the "key" extra, the "&amp;" separator still yields "b", "e" is
        // kept, and "live" is expected to be absent.
        assertEquals(Map.of("key", "news", "title", "News", "e", "v", "a", "1", "b", "2"), activity.getArgumentMap());
        assertEquals("News", activity.getSupportActionBar().getTitle());
        // A link without a title argument shows "Home".
        assertEquals("Home", home("elreno://home").getSupportActionBar().getTitle());
    }

    @Test
    public void sharedLayoutToolbarAndUpFromOutsideTheApp() {
        ElrenoHomeActivity activity = home("elreno://home");
        // The home screen's container must sit directly in the shared viewContainer.
        assertTrue(activity.findViewById(R.id.homeFragmentContainer).getParent() == activity.findViewById(R.id.viewContainer));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        FullScreenImageActivity image = Robolectric.buildActivity(FullScreenImageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://image"))).setup().get();
        // Up from a screen opened by a link starts the home screen and finishes this one.
        image.onSupportNavigateUp();
        assertEquals(ElrenoHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(image.isFinishing());
    }

    // The page shows through the bar, and the gradient over it
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transparentToolbarLetsThePageShowThroughTheBar() {
        ElrenoHomeActivity activity = home("elreno://home");
        View content = activity.findViewById(R.id.viewContainer);
        View root = activity.getWindow().getDecorView();
        // Needs the NATIVE graphics mode set on this test so that drawing produces real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The sample point is in the middle of the toolbar; `page` is sampled halfway down the
        // window.
        int x = root.getWidth() / 2, y = activity.getToolbar().getHeight() / 2;
        root.draw(new Canvas(screen));
        int bar = screen.getPixel(x, y), page = screen.getPixel(x, root.getHeight() / 2);
        // Before the change, the content starts below the bar.
        assertTrue(content.getTop() > 0);
        activity.withTransparentToolbar(content, false);
        // Turning transparency on is expected to remove the app bar's outline provider and let the
        // content move up to the top after a layout pass.
        assertNull(activity.findViewById(R.id.app_bar).getOutlineProvider());
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getTop());
        root.draw(new Canvas(screen));
        // The bar's pixel now matches the page, so the page shows through.
        assertEquals(page, screen.getPixel(x, y));
        activity.withTransparentToolbar(content, true);
        root.draw(new Canvas(screen));
        // With the gradient on, that pixel differs from both the page and the opaque bar.
        assertTrue(screen.getPixel(x, y) != page && screen.getPixel(x, y) != bar);
    }

    /**
     * Returns 0 for its layout; the test only requires that setup and stop finish without
     * throwing.
     */
    public static class NoLayout extends ElrenoActivity {
        @Override
        public int getContentResourceID() {
            return 0;
        }
    }

    @Test
    public void screenWithoutALayoutStops() {
        Robolectric.buildActivity(NoLayout.class).setup().stop();
    }

    @Test
    public void progressUsesTheLayoutsIndicator() {
        ElrenoHomeActivity activity = home("elreno://home");
        View indicator = activity.findViewById(R.id.progressIndicator);
        // The indicator stays GONE until the main looper runs for up to one second, then becomes
        // visible.
        activity.showProgressDelay();
        assertEquals(View.GONE, indicator.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        activity.hideProgress();
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void sponsorLogoOfTheMainConfigIsShownAndReported() {
        // The main config for organization "demo" names an 8x4 image and a sponsor metadata value.
        server.json("/edge/organizations/demo/config", "{\"globalAssetUrl\":\"" + server.image(8, 4)
                + "\",\"globalAssetMetadata\":{\"sponsor\":\"Acme\"}}");
        ActivityController<ElrenoHomeActivity> screen = Robolectric.buildActivity(ElrenoHomeActivity.class).setup();
        AbstractAssetImageView logo = screen.get().findViewById(R.id.sponsorHeaderLogo);
        // Hidden at first, because the config has not loaded yet.
        assertEquals(View.GONE, logo.getVisibility());
        TestServer.waitFor(() -> ElrenoConfigProvider.getInstance(app).getMainConfig() != null);
        // Clears the log so the later search only finds events sent after the config arrived.
        ShadowLog.clear();
        // The same screen shows the logo when it resumes with the config
        screen.pause().resume();
        TestServer.waitFor(logo::hasImage);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The event must be logged under the FirebaseAnalytics tag with both its name and the
        // metadata value.
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.contains("view_global_sponsor") && log.msg.contains("Acme")));
    }

    @Test
    public void resultsMergeAndWalletErrorsShowAsDebugMessages() {
        ElrenoHomeActivity activity = home("elreno://home");
        // Results from a plain request code and from ELRENO_INTERNAL_REQUEST both end up in one
        // result intent.
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("a", "1"));
        activity.onActivityResult(ElrenoActivity.ELRENO_INTERNAL_REQUEST, Activity.RESULT_OK, new Intent().putExtra("b", "2"));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1", result.getStringExtra("a"));
        assertEquals("2", result.getStringExtra("b"));
        // Result code 2 for SAVE_LOYALTY, together with the error extra, shows the message in a
        // toast.
        activity.onActivityResult(ElrenoActivity.SAVE_LOYALTY, 2, new Intent().putExtra("extra_api_error_message", "declined"));
        assertEquals("Wallet error: declined", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInStateRestartsDeepLinksAndKeepsTheAccount() {
        ElrenoSettings.INSTANCE.setActiveFanId(app, "fan1");
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(app, "token");
        assertTrue(AuthenticationManager.getInstance().isAuthenticated(app));
        Uri link = Uri.parse("elreno://image");
        // When signed in, a screen opened from this link finishes, and the same link is started
        // again.
        assertTrue(Robolectric.buildActivity(FullScreenImageActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get().isFinishing());
        assertEquals(link, shadowOf(app).getNextStartedActivity().getData());

        Account account = new Account();
        account.id = "fan1";
        AccountManager.getInstance().reinitializeElrenoFromAccount(app, account);
        Bundle state = new Bundle();
        // The state is saved while the account is set, and the account is cleared before that
        // state is restored.
        Robolectric.buildActivity(FullScreenImageActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().saveInstanceState(state);
        AccountManager.getInstance().reinitializeElrenoFromAccount(app, null);
        Robolectric.buildActivity(FullScreenImageActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup(state);
        // Restoring the saved state is expected to bring back an equal account.
        assertEquals(account, AccountManager.getInstance().getAccount());
    }

    @Test
    public void settingsKeepValuesAndClearResetsOnlyTheFan() {
        assertEquals("1", ElrenoSettings.INSTANCE.getFan360ApiVersionHeader(app));
        ElrenoSettings.INSTANCE.setFan360CoreURL(app, "http://example.test/");
        ElrenoSettings.INSTANCE.setActiveFanId(app, "fan1");
        ElrenoSettings.INSTANCE.setApplicationFirstLaunch(app, false);
        UUID episode = UUID.randomUUID();
        ElrenoAudioPreferences.INSTANCE.addAudioDuration(app, episode, 42);
        // Clear resets the fan id to "", sets first launch back to true and clears stored audio
        // durations, but keeps the core URL.
        ElrenoSettings.INSTANCE.clear(app);
        assertEquals("", ElrenoSettings.INSTANCE.getActiveFanId(app));
        assertTrue(ElrenoSettings.INSTANCE.isApplicationFirstLaunch(app));
        assertEquals("http://example.test/", ElrenoSettings.INSTANCE.getFan360CoreURL(app));
        assertEquals(0, ElrenoAudioPreferences.INSTANCE.getAudioDuration(app, episode));
        assertFalse(AuthenticationManager.getInstance().isAuthenticated(app));
    }

    @Test
    public void analyticsEventsReachTheFirebaseApi() {
        ShadowLog.clear();
        FirebaseAnalyticsManager.getInstance(app).sendGAEvent(app, R.string.ga_video_swipe, ElrenoGACategory.MEDIA, 0);
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        // The message argument shows the logged text if the check fails.
        assertTrue(logged, logged.contains("Video swipe") && logged.contains("Media"));
    }
}
