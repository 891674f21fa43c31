package elreno.described;

import static android.content.Intent.*;
import static elreno.setting.ElrenoSettings.INSTANCE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.*;
import android.widget.CheckBox;
import com.sportinginnovations.elreno.core.R;
import elreno.manager.AccountManager;
import elreno.util.ActivityLifecycleManager;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Supplier;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScreenPromptActivityTest {
	private static final String PROMPT = "{'name':'Q','type':'LIST','last':true,'nextTarget':{'name':{'text':'Next'}},'skipTarget':"
			+ "{'name':{'text':'Skip'},'navigationType':'INTERNAL_URL','navigationValue':'elreno://s'},'responses':[{'name':'Ra','key':'a'},{'name':'Rb','key':'b'},{'name':'Ra','key':'a'}]}";
	private static final int CHECK = R.id.fanfavoritesListItemCheck;
	@Rule public final MockWebServer server = new MockWebServer();
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private volatile int code = 200;
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private ActivityController<ScreenPromptActivity> ctl;

	@Before
	public void setUp() {
		server.setDispatcher(new Dispatcher() {
			public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
				if (!r.getPath().contains("screens")) return new MockResponse().setResponseCode(404);
				calls.add(r.getMethod() + r.getPath() + r.getBody().readUtf8());
				gate.await(5, TimeUnit.SECONDS);
				return new MockResponse().setResponseCode(code).setBody(PROMPT.replace('\'', '"'));
			}
		});
		Context c = RuntimeEnvironment.getApplication();
		INSTANCE.setFan360CoreURL(c, server.url("/").toString());
		INSTANCE.setActiveFanId(c, "fan1");
		INSTANCE.setActiveFanAuthToken(c, "t");
		AccountManager.getInstance().loadAccount(c);
	}

	private ScreenPromptActivity open(String query) {
		ctl = Robolectric.buildActivity(ScreenPromptActivity.class, new Intent(ACTION_VIEW, Uri.parse("elreno://screenPrompt?id=p1" + query)));
		return ctl.setup().get();
	}

	private static <T> T await(Supplier<T> s) throws InterruptedException {
		T t;
		for (int i = 0; (t = s.get()) == null && i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertNotNull(t);
		return t;
	}

	@Test // job 1: progress, GET with the arguments, question, checkbox list
	public void loadsPrompt() throws Exception {
		gate = new CountDownLatch(1);
		for (ActivityLifecycleManager m = ActivityLifecycleManager.getInstance(); m.isActivityVisible(); ) m.onActivityPaused(null);
		ScreenPromptActivity a = open("&team=x");
		View progress = a.findViewById(R.id.progressIndicator);
		assertTrue(progress.isShown());
		gate.countDown();
		CheckBox b = await(() -> progress.isShown() ? null : a.findViewById(CHECK));
		assertEquals("GET/edge/customers/fan1/screens/p1?team=x", calls.get(0));
		assertEquals("Q Ra", ((android.widget.TextView) a.findViewById(R.id.screenPromptQuestion)).getText() + " " + b.getText());
	}

	@Test // job 2: skip until a response is checked, then next; unchecked, skip
	public void menuFlips() throws Exception {
		ScreenPromptActivity a = open("");
		CheckBox b = await(() -> a.findViewById(CHECK));
		Menu menu = a.getToolbar().getMenu();
		assertEquals("Skip", await(() -> menu.findItem(R.id.screenSkipTarget)).getTitle());
		b.performClick();
		assertEquals("Next", await(() -> menu.findItem(R.id.screenNextTarget)).getTitle());
		b.performClick();
		await(() -> menu.findItem(R.id.screenSkipTarget));
	}

	@Test // job 3: PUT, target; no resend, also recreated; refusal; shared keys
	public void sendsAnswers() throws Exception {
		open("");
		for (int i = 0; i < 3; i++) {
			if (i == 2) ctl.recreate();
			ScreenPromptActivity a = ctl.get();
			await(() -> a.findViewById(CHECK));
			a.onOptionsItemSelected(new RoboMenuItem(R.id.screenSkipTarget));
			Intent skip = await(shadowOf(a)::getNextStartedActivity);
			assertEquals("elreno-auth://s" + (FLAG_ACTIVITY_CLEAR_TASK | FLAG_ACTIVITY_NEW_TASK), skip.getDataString() + skip.getFlags());
		}
		assertEquals(3, calls.size());
		code = 500;
		ctl.get().findViewById(CHECK).performClick();
		ctl.get().onOptionsItemSelected(new RoboMenuItem(R.id.screenNextTarget));
		assertEquals(ctl.get().getString(R.string.generic_error), await(ShadowToast::getTextOfLatestToast));
		assertTrue(calls.get(3).matches("PUT/edge/customers/fan1/screens/p1.*:true.*:false.*:true.*:true}"));
	}

	@Test // job 4: failure: pull-to-refresh with finalNav, pull reloads; else home
	public void failedLoad() throws Exception {
		code = 500;
		ScreenPromptActivity a = open("&finalNav=x");
		View error = a.findViewById(R.id.errorPullToRefreshContainer);
		await(() -> error.isShown() && !a.findViewById(R.id.fragmentContainer).isShown() ? a : null);
		code = 200;
		a.onRefresh();
		await(() -> error.isShown() ? null : a.findViewById(CHECK));
		code = 500;
		assertEquals("elreno-auth://home", await(shadowOf(open(""))::getNextStartedActivity).getDataString());
	}
}
