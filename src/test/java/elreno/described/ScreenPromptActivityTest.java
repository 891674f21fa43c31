package elreno.described;

import static android.content.Intent.*;
import static elreno.setting.ElrenoSettings.INSTANCE;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.*;
import android.widget.*;
import com.sportinginnovations.elreno.core.R;
import elreno.TestServer;
import elreno.manager.AccountManager;
import elreno.util.ActivityLifecycleManager;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import okhttp3.mockwebserver.MockResponse;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenPromptActivityTest {
	/**
	 * Built from the active fan id set in setUp and the prompt id "p1" in the link.
	 */
	private static final String PATH = "/edge/customers/fan1/screens/p1";
	/**
	 * Written with single quotes and converted to double quotes in serve; the first and third
	 * responses share name "Ra" and key "a".
	 */
	private static final String PROMPT = "{'name':'Q','type':'LIST','last':true,'nextTarget':{'name':{'text':'Next'}},'skipTarget':"
			+ "{'name':{'text':'Skip'},'navigationType':'INTERNAL_URL','navigationValue':'elreno://s'},'responses':[{'name':'Ra','key':'a'},{'name':'Rb','key':'b'},{'name':'Ra','key':'a'}]}";
	/**
	 * The first view found with this id is the first response's checkbox, "Ra".
	 */
	private static final int CHECK = R.id.fanfavoritesListItemCheck;
	@Rule public final TestServer server = new TestServer();
	private ActivityController<ScreenPromptActivity> ctl;

	@Before
	public void setUp() {
		Context c = RuntimeEnvironment.getApplication();
		INSTANCE.setActiveFanId(c, "fan1");
		INSTANCE.setActiveFanAuthToken(c, "t");
		AccountManager.getInstance().loadAccount(c);
		serve(200);
	}

	/**
	 * Replaces the entry under the bare path, so the new status applies to both the GET and the
	 * PUT.
	 */
	private void serve(int code) {
		server.responses.put(PATH, new MockResponse().setResponseCode(code).setBody(PROMPT.replace('\'', '"')));
	}

	private ScreenPromptActivity open(String query) {
		ctl = Robolectric.buildActivity(ScreenPromptActivity.class, new Intent(ACTION_VIEW, Uri.parse("elreno://screenPrompt?id=p1" + query)));
		return ctl.setup().get();
	}

	/**
	 * Keeps the first non-null value, so the supplier is not called again once it succeeds, and
	 * returns it; like waitFor, it gives up after about 5 s.
	 */
	private static <T> T await(Supplier<T> s) {
		AtomicReference<T> t = new AtomicReference<>();
		TestServer.waitFor(() -> t.updateAndGet(v -> v != null ? v : s.get()) != null);
		return t.get();
	}

	@Test // Progress, GET with the arguments, question, list
	public void loadsPrompt() {
		// Changes the stored response in place, so the 2 s header delay keeps the progress
		// indicator up for the first check.
		server.responses.get(PATH).setHeadersDelay(2, SECONDS);
		// Calls onActivityPaused until the lifecycle manager reports no visible activity, so the
		// screen opens with that state.
		for (ActivityLifecycleManager m = ActivityLifecycleManager.getInstance(); m.isActivityVisible(); ) m.onActivityPaused(null);
		ScreenPromptActivity a = open("&team=x");
		View progress = a.findViewById(R.id.progressIndicator);
		assertTrue(progress.isShown());
		CheckBox b = await(() -> progress.isShown() ? null : a.findViewById(CHECK));
		// The extra link argument must be forwarded as a query on the GET; recorded paths include
		// the query.
		assertTrue(server.paths("GET").contains(PATH + "?team=x"));
		assertEquals("Q Ra", ((TextView) a.findViewById(R.id.screenPromptQuestion)).getText() + " " + b.getText());
	}

	@Test // Skip, next once checked, skip again unchecked
	public void menuFlips() {
		ScreenPromptActivity a = open("");
		CheckBox b = await(() -> a.findViewById(CHECK));
		Menu menu = a.getToolbar().getMenu();
		assertEquals("Skip", await(() -> menu.findItem(R.id.screenSkipTarget)).getTitle());
		// Checking an entry is expected to replace the skip item with the next item, and
		// unchecking brings skip back.
		b.performClick();
		assertEquals("Next", await(() -> menu.findItem(R.id.screenNextTarget)).getTitle());
		b.performClick();
		await(() -> menu.findItem(R.id.screenSkipTarget));
	}

	@Test // PUT, target; no resend, also recreated; refusal; shared keys
	public void sendsAnswers() {
		open("");
		for (int i = 0; i < 3; i++) {
			// Recreating on the third round checks that the screen does not resend after it is
			// rebuilt.
			if (i == 2) ctl.recreate();
			ScreenPromptActivity a = ctl.get();
			await(() -> a.findViewById(CHECK));
			a.onOptionsItemSelected(new RoboMenuItem(R.id.screenSkipTarget));
			Intent skip = await(shadowOf(a)::getNextStartedActivity);
			assertEquals("elreno-auth://s" + (FLAG_ACTIVITY_CLEAR_TASK | FLAG_ACTIVITY_NEW_TASK), skip.getDataString() + skip.getFlags());
		}
		// Three skips, one of them after recreation, must send only one PUT.
		assertEquals(1, server.paths("PUT").size());
		// The 500 also answers the PUT, because no method-specific key is set.
		serve(500);
		ScreenPromptActivity a = ctl.get();
		a.findViewById(CHECK).performClick();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.screenNextTarget));
		assertEquals(a.getString(R.string.generic_error), await(ShadowToast::getTextOfLatestToast));
		// The last request is the failed PUT, and its JSON must have true, false, true, true in
		// that order and end on true; the first and third responses share key "a".
		assertTrue(server.requests.get(server.requests.size() - 1).getBody().readUtf8().matches(".*:true.*:false.*:true.*:true}"));
	}

	@Test // Failure: home; with finalNav, pull-to-refresh, reloads
	public void failedLoad() {
		serve(500);
		// Without finalNav, a failed load is expected to leave for the home link.
		assertEquals("elreno-auth://home", await(shadowOf(open(""))::getNextStartedActivity).getDataString());
		ScreenPromptActivity a = open("&finalNav=x");
		View error = a.findViewById(R.id.errorPullToRefreshContainer);
		// With finalNav, the screen stays open and shows the pull-to-refresh error while hiding
		// the fragment container.
		await(() -> error.isShown() && !a.findViewById(R.id.fragmentContainer).isShown() ? a : null);
		serve(200);
		// After the server is switched back to 200, a refresh must load the list again.
		a.onRefresh();
		await(() -> error.isShown() ? null : a.findViewById(CHECK));
	}
}
