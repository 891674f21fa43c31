package elreno.util;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;
import elreno.module.auth.LogInSignInLandingActivity;
import elreno.setting.ElrenoSettings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ElrenoNavigatorTest {
    private static final String HOME = " ComponentInfo{com.sportinginnovations.elreno.core/elreno.module.main.ElrenoHomeActivity}";
    private final Activity a = Robolectric.setupActivity(LogInSignInLandingActivity.class);

    private static NavigableDescriptor nav(String type, String value) {
        return new Gson().fromJson("{navigationType:" + type + ",navigationValue:'" + value + "',ga:{action:tap,category:c},metadata:["
                + "{type:ANDROID_DEEP_LINK,value:'o://g'},{type:ANDROID_STORE_LINK,value:'m://s'}]}", NavigableDescriptor.class);
    }

    private String gen(String type, String value) {
        Intent i = ElrenoNavigator.generateIntent(a, nav(type, value));
        return i.getAction() + " " + i.getData() + " " + i.getFlags() + i.getComponent();
    }

    private String next() {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r.intent.getDataString() + " " + r.requestCode;
    }

    @Test // job 1: intents by navigation type; an external deep link, else the store link
    public void generateIntentForEachType() {
        ActivityLifecycleManager m = ActivityLifecycleManager.getInstance();
        while (m.isActivityVisible()) m.onActivityPaused(a);
        assertEquals(ACTION_VIEW + " elreno://pages?key=LOYALTY&title=Membership&x 0" + HOME, gen("INTERNAL_URL", "elreno://membershipCard?x"));
        m.onActivityResumed(a);
        assertTrue(ElrenoNavigator.generateIntent(a, nav("INTERNAL_URL", "elreno://home")).hasExtra(ElrenoNavigator.FROM_APP));
        assertEquals(ACTION_VIEW + " http://x 268435456null", gen("EXTERNAL_URL", "http://x"));
        assertEquals(ACTION_DIAL + " tel:1 268435456null", gen("PHONE_URL", "tel:1"));
        assertEquals(ACTION_VIEW + " m://s 0null", gen("EXTERNAL_DEEP_LINK", ""));
        IntentFilter f = new IntentFilter(ACTION_VIEW);
        f.addDataScheme("o");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(a.getComponentName(), f);
        assertEquals(ACTION_VIEW + " o://g 0null", gen("EXTERNAL_DEEP_LINK", ""));
    }

    @Test // job 2: signed out, sign-in with the link and its message; signed in, the -auth scheme
    public void authenticatedIntentSignsInOrMovesToAuthScheme() {
        String link = "elreno://pages?requiresAuthentication=true&unauthenticatedMessage=Hi";
        Intent i = ElrenoNavigator.generateAuthenticatedIntent(a, nav("INTERNAL_URL", link));
        assertEquals(link + " Hi", i.getStringExtra("authDeepLink") + " " + i.getStringExtra("SpecialMagicalMessage"));
        ElrenoSettings.INSTANCE.setActiveFanId(a, "f");
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(a, "t");
        i = ElrenoNavigator.generateAuthenticatedIntent(a, nav("INTERNAL_URL", link));
        assertEquals("elreno-auth" + link.substring(6) + HOME, i.getDataString() + " " + i.getComponent());
    }

    @Test // job 3: a tap sends analytics, opens internal links for a result, episodes by local broadcast
    public void tapSendsAnalyticsAndOpensTarget() {
        ViewDescriptorUtils.generateNavigation(a, nav("INTERNAL_URL", "elreno://pages")).onClick(null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event tap ")));
        assertEquals("elreno-auth://pages 46826", next());
        Intent[] got = new Intent[1];
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got[0] = i;
            }
        }, new IntentFilter("showPlayer"));
        ViewDescriptorUtils.generateNavigation(a, nav("PLAY_EPISODE", "elreno://e?id=1")).onClick(null);
        ShadowLooper.idleMainLooper();
        assertEquals("elreno://e?id=1", got[0].getExtras().get("episodeUri").toString());
    }

    @Test // job 4: home brought forward, an in-app click listener, a base-scheme deep link
    public void homeListenerAndDeepLinkPath() {
        Intent home = ElrenoNavigator.getHomeIntent(a);
        assertEquals((FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP) + " elreno-auth://home" + HOME, home.getFlags() + " " + home.getData() + " " + home.getComponent());
        ElrenoNavigator.generateInternalNavigation(a, "elreno://pages").onClick(null);
        assertEquals("elreno-auth://pages 46826", next());
        assertEquals("elreno://page", ElrenoNavigator.getDeepLinkForPath("page"));
    }
}
