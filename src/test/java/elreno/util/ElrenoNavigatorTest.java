/*
 * Robolectric tests for ElrenoNavigator and ViewDescriptorUtils, run from a sign-in landing
 * activity. nav builds a NavigableDescriptor with deep-link and store-link metadata; gen flattens
 * a generated intent into one string so each case is a single assertion; next reads the latest
 * activity started from the test activity. Sign-in state is set through ElrenoSettings between
 * calls.
 */
package elreno.util;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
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
	/**
	 * A leading space, then the home activity's component string, so it can be appended after the
	 * other parts of gen's output.
	 */
	private static final String HOME = " ComponentInfo{com.sportinginnovations.elreno.core/elreno.module.main.ElrenoHomeActivity}";
	private final Activity a = Robolectric.setupActivity(LogInSignInLandingActivity.class);

	private static NavigableDescriptor nav(String type, String value) {
		// Gson's lenient parsing accepts the unquoted keys and values here.
		return new Gson().fromJson("{navigationType:" + type + ",navigationValue:'" + value + "',ga:{action:tap,category:c},metadata:["
				+ "{type:ANDROID_DEEP_LINK,value:'o://g'},{type:ANDROID_STORE_LINK,value:'m://s'}]}", NavigableDescriptor.class);
	}

	private String gen(String type, String value) {
		Intent i = ElrenoNavigator.generateIntent(a, nav(type, value));
		// Order: action, data, flags, extras, component; absent parts print as null.
		return i.getAction() + " " + i.getData() + " " + i.getFlags() + " " + i.getExtras() + " " + i.getComponent();
	}

	private String next() {
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		return r.intent.getDataString() + " " + r.requestCode;
	}

	@Test // Intents by type; unhandled deep link: the store
	public void intents() {
		// A membershipCard link is expected to become a LOYALTY pages link titled Membership that
		// keeps its query x, marked cameFromApp and aimed at the home activity; a phone link dials
		// with flag 268435456, which is FLAG_ACTIVITY_NEW_TASK.
		assertEquals(ACTION_VIEW + " elreno://pages?key=LOYALTY&title=Membership&x 0 Bundle[{cameFromApp=true}]" + HOME, gen("INTERNAL_URL", "elreno://membershipCard?x"));
		assertEquals(ACTION_DIAL + " tel:1 268435456 null null", gen("PHONE_URL", "tel:1"));
		// With an empty value the expected result is the store link from the metadata; without
		// metadata no intent is built.
		assertEquals(ACTION_VIEW + " m://s 0 null null", gen("EXTERNAL_DEEP_LINK", ""));
		assertNull(ElrenoNavigator.generateIntent(a, new Gson().fromJson("{navigationType:EXTERNAL_DEEP_LINK}", NavigableDescriptor.class)));
	}

	@Test // Signed out: sign-in with link, message; signed in: -auth scheme
	public void authenticated() {
		String link = "elreno://pages?requiresAuthentication=true&unauthenticatedMessage=Hi";
		Intent i = ElrenoNavigator.generateAuthenticatedIntent(a, nav("INTERNAL_URL", link));
		// Signed out, the original link and its unauthenticatedMessage travel as extras.
		assertEquals(link + " Hi", i.getStringExtra("authDeepLink") + " " + i.getStringExtra("SpecialMagicalMessage"));
		ElrenoSettings.INSTANCE.setActiveFanId(a, "f");
		ElrenoSettings.INSTANCE.setActiveFanAuthToken(a, "t");
		i = ElrenoNavigator.generateAuthenticatedIntent(a, nav("INTERNAL_URL", link));
		assertEquals("elreno-auth" + link.substring(6) + HOME, i.getDataString() + " " + i.getComponent());
	}

	@Test // A tap sends the analytics event and starts the target
	public void tap() {
		ViewDescriptorUtils.generateNavigation(a, nav("EXTERNAL_URL", "http://x")).onClick(null);
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("event tap ")));
		// Request code -1 means the target was started with startActivity rather than for a
		// result.
		assertEquals("http://x -1", next());
	}

	@Test // Home brought forward; in-app link listener; base-scheme deep link
	public void home() {
		Intent home = ElrenoNavigator.getHomeIntent(a);
		// SINGLE_TOP plus CLEAR_TOP bring an existing home activity forward instead of stacking a
		// new one.
		assertEquals((FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP) + " elreno-auth://home" + HOME, home.getFlags() + " " + home.getData() + " " + home.getComponent());
		ElrenoNavigator.generateInternalNavigation(a, "elreno://pages").onClick(null);
		assertEquals("elreno-auth://pages 46826", next());
		assertEquals("elreno://page", ElrenoNavigator.getDeepLinkForPath("page"));
	}
}
