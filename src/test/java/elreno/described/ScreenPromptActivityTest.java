package elreno.described;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import elreno.manager.AccountManager;
import elreno.setting.ElrenoSettings;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ScreenPromptActivityTest {
    private static final String NAV = "{'navigationType':'INTERNAL_URL','navigationValue':'elreno://pages?key=%s','name':{'text':'%s'}}";
    private final MockWebServer server = new MockWebServer();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private volatile String prompt;
    private volatile int getCode = 200, putCode = 200;
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                if (!r.getPath().contains("/screens/")) return new MockResponse().setResponseCode(404);
                calls.add(r.getMethod() + " " + r.getPath() + " " + r.getBody().readUtf8());
                gate.await(5, TimeUnit.SECONDS);
                return r.getMethod().equals("GET") ? new MockResponse().setResponseCode(getCode).setBody(prompt) : new MockResponse().setResponseCode(putCode);
            }
        });
        Context c = RuntimeEnvironment.getApplication();
        ElrenoSettings.INSTANCE.setFan360CoreURL(c, server.url("/").toString());
        ElrenoSettings.INSTANCE.setActiveFanId(c, "fan1");
        ElrenoSettings.INSTANCE.setActiveFanAuthToken(c, "t");
        AccountManager.getInstance().loadAccount(c);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static String prompt(String type, String hex, boolean last, String... keys) {
        StringBuilder r = new StringBuilder();
        for (String k : keys) r.append(r.length() > 0 ? "," : "").append("{'name':'R").append(k).append("','key':'").append(k).append("','asset':{'externalLink':'http://localhost:1/l.png'}}");
        return ("{'name':'Q?','type':'" + type + "','hexBackgroundColor':'" + hex + "','last':" + last + ",'skipTarget':" + String.format(NAV, "s", "Skip")
                + ",'nextTarget':" + String.format(NAV, "n", "Next") + ",'responses':[" + r + "]}").replace('\'', '"');
    }

    private static ActivityController<ScreenPromptActivity> open(String query) {
        return Robolectric.buildActivity(ScreenPromptActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("elreno://screenPrompt?id=p1" + query))).setup();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static int rows(ScreenPromptActivity a) {
        RecyclerView list = a.findViewById(R.id.fanFavoritesRecyclerView);
        return list == null ? 0 : list.getChildCount();
    }

    private static CheckBox check(ScreenPromptActivity a, int row) {
        return ((RecyclerView) a.findViewById(R.id.fanFavoritesRecyclerView)).getChildAt(row).findViewById(R.id.fanfavoritesListItemCheck);
    }

    private static String menu(ScreenPromptActivity a, int id) throws InterruptedException {
        Menu menu = a.getToolbar().getMenu();
        waitFor(() -> menu.findItem(id) != null && menu.findItem(id).isVisible());
        return menu.findItem(id).getTitle().toString();
    }

    private static void select(ScreenPromptActivity a, int id) throws InterruptedException {
        menu(a, id);
        a.onOptionsItemSelected(a.getToolbar().getMenu().findItem(id));
    }

    private static Intent started() throws InterruptedException {
        Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    @Test // job 1: load with progress, question, colour, checkbox list with logos; INFO shows no list
    public void loadsAndShowsPrompt() throws Exception {
        prompt = prompt("LIST", "#FF0000", false, "a", "b");
        gate = new CountDownLatch(1);
        ScreenPromptActivity a = open("&team=x").get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressIndicator).getVisibility());
        a.getSupportActionBar().setElevation(7f);
        gate.countDown();
        waitFor(() -> rows(a) == 2);
        assertEquals("GET /edge/customers/fan1/screens/p1?team=x ", calls.get(0));
        assertEquals(View.GONE, a.findViewById(R.id.progressIndicator).getVisibility());
        TextView q = a.findViewById(R.id.screenPromptQuestion);
        assertEquals("Q?", q.getText().toString());
        assertEquals(7f, q.getElevation(), 0f);
        assertEquals(0f, a.getSupportActionBar().getElevation(), 0f);
        assertEquals(Color.RED, ((ColorDrawable) a.findViewById(R.id.fragmentContainer).getBackground()).getColor());
        assertEquals("Rb", check(a, 1).getText().toString());
        assertEquals(View.VISIBLE, ((View) check(a, 1).getParent()).findViewById(R.id.fanfavoritesListItemLogo).getVisibility());
        prompt = prompt("INFO", "nope", false, "a");
        ScreenPromptActivity info = open("").get();
        waitFor(() -> info.findViewById(R.id.screenPromptQuestion).getVisibility() == View.VISIBLE);
        assertNull(info.findViewById(R.id.fanFavoritesRecyclerView));
        assertNull(info.findViewById(R.id.fragmentContainer).getBackground());
    }

    @Test // job 2: skip name until a response is checked, next name after; unchecking flips back
    public void menuFlipsBetweenSkipAndNext() throws Exception {
        prompt = prompt("GRID", "", false, "a", "b");
        ScreenPromptActivity a = open("").get();
        waitFor(() -> rows(a) == 2);
        assertEquals("Skip", menu(a, R.id.screenSkipTarget));
        check(a, 1).performClick();
        assertEquals("Next", menu(a, R.id.screenNextTarget));
        check(a, 1).performClick();
        assertEquals("Skip", menu(a, R.id.screenSkipTarget));
    }

    @Test // job 3: PUT then target (clearing the task on the last prompt), no resend, remembered on recreate, refusal
    public void sendsAnswersThenOpensTarget() throws Exception {
        prompt = prompt("LIST", "", true, "a", "b", "a");
        ActivityController<ScreenPromptActivity> c = open("");
        waitFor(() -> rows(c.get()) == 3);
        select(c.get(), R.id.screenSkipTarget);
        Intent skip = started();
        assertTrue(calls.get(1).startsWith("PUT /edge/customers/fan1/screens/p1 {"));
        assertEquals("elreno-auth://pages?key=s", skip.getDataString());
        assertEquals("elreno.module.main.ElrenoHomeActivity", skip.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, skip.getFlags());
        select(c.get(), R.id.screenSkipTarget);
        assertEquals(skip.getData(), started().getData());
        c.recreate();
        waitFor(() -> calls.size() == 3 && rows(c.get()) == 3);
        select(c.get(), R.id.screenSkipTarget);
        assertEquals(skip.getData(), started().getData());
        putCode = 500;
        check(c.get(), 0).performClick();
        select(c.get(), R.id.screenNextTarget);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(4, calls.size());
        assertTrue(calls.get(3).matches("PUT .*\"selected\":true.*\"selected\":false.*\"selected\":true.*"));
    }

    @Test // job 4: failure shows pull-to-refresh with finalNav and pulling reloads; else home
    public void failedLoadShowsErrorOrGoesHome() throws Exception {
        prompt = prompt("LIST", "", false, "a");
        getCode = 500;
        ScreenPromptActivity a = open("&finalNav=x").get();
        View error = a.findViewById(R.id.errorPullToRefreshContainer);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.fragmentContainer).getVisibility());
        getCode = 200;
        a.onRefresh();
        waitFor(() -> rows(a) == 1);
        assertEquals(View.GONE, error.getVisibility());
        getCode = 500;
        open("");
        assertEquals("elreno-auth://home", started().getDataString());
    }
}
