package elreno.util;

import static android.content.Intent.*;
import static com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.*;
import elreno.module.ElrenoActivity;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.setting.ElrenoSettings;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ElrenoNavigatorTest {
    private static final String HOME = "0 null ComponentInfo{com.sportinginnovations.elreno.core/elreno.module.main.ElrenoHomeActivity}";
    private final Activity a = Robolectric.setupActivity(LogInSignInLandingActivity.class);

    private static NavigableDescriptor nav(NavigationType type, String value) {
        NavigableDescriptor d = new NavigableDescriptor();
        d.navigationType = type;
        d.navigationValue = value;
        return d;
    }

    private static String str(Intent i) {
        return i.getAction() + " " + i.getData() + " " + i.getFlags() + " " + i.getExtras() + " " + i.getComponent();
    }

    private Intent gen(NavigableDescriptor d) {
        return ElrenoNavigator.generateIntent(a, d);
    }

    private String next() {
        return shadowOf(a).getNextStartedActivityForResult().intent.getDataString();
    }

    @Test // job 1: an intent per navigation type; deep link, then launch intent, then store link
    public void generateIntentForEachType() {
        ActivityLifecycleManager m = ActivityLifecycleManager.getInstance();
        while (m.isActivityVisible()) m.onActivityPaused(a);
        assertEquals(ACTION_VIEW + " elreno://pages?key=LOYALTY&title=Membership&x " + HOME, str(gen(nav(INTERNAL_URL, "elreno://membershipCard?x"))));
        m.onActivityResumed(a);
        assertTrue(gen(nav(INTERNAL_URL, "elreno://home")).getBooleanExtra(ElrenoNavigator.FROM_APP, false));
        m.onActivityPaused(a);
        assertEquals(ACTION_VIEW + " http://x 268435456 null null", str(gen(nav(EXTERNAL_URL, "http://x"))));
        assertEquals(ACTION_VIEW + " mailto:x 0 null null", str(gen(nav(EMAIL_URL, "mailto:x"))));
        assertEquals(ACTION_DIAL + " tel:1 268435456 null null", str(gen(nav(PHONE_URL, "tel:1"))));
        assertEquals(ACTION_VIEW + " sms:1 268435456 null null", str(gen(nav(SMS_URL, "sms:1"))));
        assertEquals("showPlayer null 0 Bundle[{episodeUri=elreno://e?id=1}] null", str(gen(nav(PLAY_EPISODE, "elreno://e?id=1"))));
        NavigableDescriptor ext = new Gson().fromJson("{'navigationType':'EXTERNAL_DEEP_LINK','metadata':[{'type':'ANDROID_DEEP_LINK','value':'o://g'},"
                + "{'type':'ANDROID_TARGET_PACKAGE','value':'com.o'},{'type':'ANDROID_STORE_LINK','value':'m://s'}]}", NavigableDescriptor.class);
        assertEquals("m://s", gen(ext).getDataString());
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        ComponentName o = new ComponentName("com.o", "com.o.Main");
        pm.addActivityIfNotPresent(o);
        IntentFilter f = new IntentFilter(ACTION_MAIN);
        f.addCategory(CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(o, f);
        assertEquals(o, gen(ext).getComponent());
        f = new IntentFilter(ACTION_VIEW);
        f.addDataScheme("o");
        pm.addIntentFilterForActivity(o, f);
        assertEquals("o://g", gen(ext).getDataString());
    }

    @Test // job 2: signed out, the sign-in screen shows the link's message; signed in, the -auth scheme
    public void authenticatedIntentSignsInOrMovesToAuthScheme() {
        NavigableDescriptor d = nav(INTERNAL_URL, "elreno://pages?requiresAuthentication=true&unauthenticatedMessage=Hi");
        Intent login = ElrenoNavigator.generateAuthenticatedIntent(a, d);
        assertEquals(d.navigationValue, login.getStringExtra("authDeepLink"));
        ViewGroup content = Robolectric.buildActivity(LogInSignInLandingActivity.class, login).setup().get().findViewById(android.R.id.content);
        assertEquals("Hi", ((TextView) content.getChildAt(0)).getText().toString());
        ElrenoSettings.INSTANCE.setActiveFanId(a, "f");
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(a, "t");
        assertEquals(ACTION_VIEW + " elreno-auth" + d.navigationValue.substring(6) + " " + HOME, str(ElrenoNavigator.generateAuthenticatedIntent(a, d)));
    }

    @Test // job 3: a tap sends analytics, opens internal links for a result, episodes by broadcast, others; else home
    public void tapSendsAnalyticsAndOpensTarget() {
        NavigableDescriptor d = new Gson().fromJson("{'navigationType':'INTERNAL_URL','navigationValue':'elreno://pages','ga':{'action':'tap','category':'c'}}", NavigableDescriptor.class);
        ViewDescriptorUtils.generateNavigation(a, d).onClick(null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event tap ")));
        assertEquals(ElrenoActivity.ELRENO_INTERNAL_REQUEST, shadowOf(a).peekNextStartedActivityForResult().requestCode);
        assertEquals("elreno-auth://pages", next());
        ElrenoNavigator.navigateInternally(a, new Intent(ACTION_VIEW, Uri.parse("elreno://home")).addFlags(FLAG_ACTIVITY_FORWARD_RESULT));
        assertEquals(-1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        ViewDescriptorUtils.generateNavigation(a, nav(EXTERNAL_URL, "http://x")).onClick(null);
        assertEquals("http://x", next());
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i);
            }
        }, new IntentFilter("showPlayer"));
        ViewDescriptorUtils.generateNavigation(a, nav(PLAY_EPISODE, "elreno://e?id=1")).onClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals(Uri.parse("elreno://e?id=1"), got.get(0).getParcelableExtra("episodeUri"));
        shadowOf(a.getApplication()).checkActivities(true);
        ElrenoNavigator.navigateInternally(a, new Intent(ACTION_VIEW, Uri.parse("elreno://nowhere")));
        assertEquals("elreno-auth://home", next());
    }

    @Test // job 4: home brought forward, an in-app click listener, a base-scheme deep link
    public void homeListenerAndDeepLinkPath() {
        Intent home = ElrenoNavigator.getHomeIntent(a);
        assertEquals(ACTION_VIEW + " elreno-auth://home " + (FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP) + HOME.substring(1), str(home));
        ElrenoNavigator.generateInternalNavigation(a, "elreno://pages?key=k").onClick(null);
        assertEquals("elreno-auth://pages?key=k", next());
        assertEquals("elreno://page", ElrenoNavigator.getDeepLinkForPath("page"));
    }
}
