package elreno.util;

import static com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.DescriptorMetadata;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.DescriptorMetadataType;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.GoogleAnalyticsDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elreno.module.ElrenoActivity;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.setting.ElrenoSettings;

@RunWith(RobolectricTestRunner.class)
public class ElrenoNavigatorTest {
    private static final String HOME = "elreno.module.main.ElrenoHomeActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    private static NavigableDescriptor nav(NavigationType type, String value) {
        NavigableDescriptor d = new NavigableDescriptor();
        d.navigationType = type;
        d.navigationValue = value;
        return d;
    }

    private static DescriptorMetadata meta(DescriptorMetadataType type, String value) {
        DescriptorMetadata m = new DescriptorMetadata();
        m.type = type;
        m.value = value;
        return m;
    }

    private Intent check(String action, String data, NavigableDescriptor d) {
        Intent i = ElrenoNavigator.generateIntent(app, d);
        assertEquals(action, i.getAction());
        assertEquals(data, i.getDataString());
        return i;
    }

    private Activity signedIn(String fanId) {
        ElrenoSettings.INSTANCE.setActiveFanId(app, fanId);
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(app, "t");
        return Robolectric.buildActivity(LogInSignInLandingActivity.class).setup().get();
    }

    @Test // job 1: an intent per navigation type, deep-link fallbacks
    public void generateIntentForEachType() {
        ActivityLifecycleManager m = ActivityLifecycleManager.getInstance();
        while (m.isActivityVisible()) m.onActivityPaused(null);
        Intent i = check(Intent.ACTION_VIEW, "elreno://pages?key=LOYALTY&title=Membership&x=1", nav(INTERNAL_URL, "elreno://membershipCard?x=1"));
        assertEquals(HOME, i.getComponent().getClassName());
        assertFalse(i.hasExtra(ElrenoNavigator.FROM_APP));
        m.onActivityResumed(null);
        assertTrue(ElrenoNavigator.generateIntent(app, nav(INTERNAL_URL, "elreno://home")).getBooleanExtra(ElrenoNavigator.FROM_APP, false));
        m.onActivityPaused(null);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, check(Intent.ACTION_VIEW, "https://x.org", nav(EXTERNAL_URL, "https://x.org")).getFlags());
        check(Intent.ACTION_VIEW, "mailto:a@b.c", nav(EMAIL_URL, "mailto:a@b.c"));
        check(Intent.ACTION_DIAL, "tel:1", nav(PHONE_URL, "tel:1"));
        check(Intent.ACTION_VIEW, "sms:1", nav(SMS_URL, "sms:1"));
        check("showPlayer", "elreno://episode?id=e1", nav(PLAY_EPISODE, "elreno://episode?id=e1"));
        NavigableDescriptor ext = nav(EXTERNAL_DEEP_LINK, "x");
        ext.metadata = Arrays.asList(meta(DescriptorMetadataType.ANDROID_DEEP_LINK, "other://go"),
                meta(DescriptorMetadataType.ANDROID_TARGET_PACKAGE, "com.other"), meta(DescriptorMetadataType.ANDROID_STORE_LINK, "market://details?id=com.other"));
        check(Intent.ACTION_VIEW, "market://details?id=com.other", ext);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName other = new ComponentName("com.other", "com.other.Main");
        pm.addActivityIfNotPresent(other);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(other, f);
        assertEquals(other, ElrenoNavigator.generateIntent(app, ext).getComponent());
        f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme("other");
        pm.addIntentFilterForActivity(other, f);
        check(Intent.ACTION_VIEW, "other://go", ext);
    }

    @Test // job 2: sign-in screen with the message while signed out, else the -auth scheme
    public void authenticatedIntentSignsInOrMovesToAuthScheme() {
        signedIn("");
        NavigableDescriptor d = nav(INTERNAL_URL, "elreno://pages?key=k&requiresAuthentication=true&unauthenticatedMessage=Join");
        Intent login = ElrenoNavigator.generateAuthenticatedIntent(app, d);
        assertEquals(d.navigationValue, login.getStringExtra("authDeepLink"));
        ViewGroup content = Robolectric.buildActivity(LogInSignInLandingActivity.class, login).setup().get().findViewById(android.R.id.content);
        assertEquals("Join", ((TextView) content.getChildAt(0)).getText().toString());
        signedIn("fan1");
        Intent authed = ElrenoNavigator.generateAuthenticatedIntent(app, d);
        assertEquals("elreno-auth://pages?key=k&requiresAuthentication=true&unauthenticatedMessage=Join", authed.getDataString());
        assertEquals(HOME, authed.getComponent().getClassName());
    }

    @Test // job 3: a tap sends analytics and opens internal (for result), episode (broadcast) and other targets
    public void tapSendsAnalyticsAndOpensTarget() {
        Activity a = signedIn("fan1");
        ShadowActivity s = shadowOf(a);
        NavigableDescriptor d = nav(INTERNAL_URL, "elreno://pages?key=k");
        d.ga = new GoogleAnalyticsDescriptor();
        d.ga.action = "tap";
        d.ga.category = "c";
        ViewDescriptorUtils.generateNavigation(a, d).onClick(null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event tap ")));
        ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
        assertEquals(ElrenoActivity.ELRENO_INTERNAL_REQUEST, r.requestCode);
        assertEquals("elreno-auth://pages?key=k", r.intent.getDataString());
        ElrenoNavigator.navigateInternally(a, new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://home")).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        assertEquals(-1, s.getNextStartedActivityForResult().requestCode);
        ViewDescriptorUtils.generateNavigation(a, nav(EXTERNAL_URL, "https://x.org")).onClick(null);
        assertEquals("https://x.org", s.getNextStartedActivityForResult().intent.getDataString());
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter("showPlayer"));
        ViewDescriptorUtils.generateNavigation(a, nav(PLAY_EPISODE, "elreno://episode?id=e1")).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("elreno://episode?id=e1", got.get(0).getDataString());
        shadowOf(app).checkActivities(true);
        ElrenoNavigator.navigateInternally(a, new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://nowhere")));
        assertEquals("elreno-auth://home", s.getNextStartedActivityForResult().intent.getDataString());
    }

    @Test // job 4: home brought forward, in-app click listener, base-scheme deep link
    public void homeListenerAndDeepLinkPath() {
        Activity a = signedIn("fan1");
        Intent home = ElrenoNavigator.getHomeIntent(a);
        assertEquals("elreno-auth://home", home.getDataString());
        assertEquals(HOME, home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        ElrenoNavigator.generateInternalNavigation(a, "elreno://pages?key=k").onClick(null);
        assertEquals("elreno-auth://pages?key=k", shadowOf(a).getNextStartedActivityForResult().intent.getDataString());
        assertEquals("elreno://page", ElrenoNavigator.getDeepLinkForPath("page"));
    }
}
