/*
 * Runs the scoreboard on a home page served by the test server and checks its behaviour. Events
 * without a valid button are dropped, there is one dot per card, swipes are logged as analytics
 * events, and a new descriptor diffs into the same adapter. The static helpers serve the page,
 * open the home activity and find the scoreboard, a card or a text. The card view test imports
 * these helpers.
 */
package elreno.view.actionablescoreboard;

import static elreno.TestServer.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventListDescriptor;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import elreno.TestServer;
import elreno.module.main.ElrenoHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionableScoreboardViewTest {
    /**
     * A valid external-link button; the other test class imports this too.
     */
    static final String BUTTON = "'firstButton':{'navigationType':'EXTERNAL_URL','navigationValue':'https://t.example','name':{'text':'Go'}}";

    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void keepsValidEventsSnapsDiffsANewListAndSendsSwipes() {
        // The Hockey event has no button and is dropped, so two of the three events become cards.
        ActionableScoreboardView view = scoreboard(open(server, event("Soccer"), "{'sportType':'Hockey'}", event("Golf")).get());
        RecyclerView list = (RecyclerView) view.getChildAt(1);
        ViewGroup dots = (ViewGroup) view.getChildAt(2);
        assertEquals(View.GONE, view.getHeaderView().getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // A fling listener is set so that a swipe snaps to a single card.
        assertNotNull(list.getOnFlingListener());
        assertEquals(2, dots.getChildCount());

        long now = SystemClock.uptimeMillis();
        // A drag to the left followed by a scroll far past the end produces both the swipe event
        // and the swipe-end event.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        list.scrollBy(100_000, 0);
        // The analytics events are read from the log under the FirebaseAnalytics tag, in the form
        // "event <name> <params>".
        assertTrue(logged("event actionable_scoreboard_swipe {}"));
        assertTrue(logged("event actionable_scoreboard_swipe_end {}"));

        RecyclerView.Adapter<?> adapter = list.getAdapter();
        view.init(new Gson().fromJson(descriptor(event("Soccer"), event("Cricket"), event("Tennis")), ActionableEventListDescriptor.class));
        // The new list is applied only after a wait. The adapter is then still the same object, so
        // the new list went through the existing adapter.
        waitFor(() -> adapter.getItemCount() == 3);
        assertSame(adapter, list.getAdapter());
        assertEquals(3, dots.getChildCount());
    }

    private static String event(String sportType) {
        return "{'sportType':'" + sportType + "'," + BUTTON + "}";
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.equals(message));
    }

    private static String descriptor(String... events) {
        // The events are written with single quotes for readability, and every one of them is
        // swapped for a double quote to make strict JSON.
        return ("{'id':'games','type':'ACTIONABLE_SCOREBOARD','events':[" + String.join(",", events) + "]}").replace('\'', '"');
    }

    /** Opens a served home page of a scoreboard with these events. */
    static ActivityController<ElrenoHomeActivity> open(TestServer server, String... events) {
        // Serves the home page at the path the home activity loads, with this scoreboard as its
        // only view descriptor.
        server.json("/edge/organizations/demo/pages/home", "{\"viewDescriptors\":[" + descriptor(events) + "]}");
        ActivityController<ElrenoHomeActivity> home = Robolectric.buildActivity(ElrenoHomeActivity.class).setup();
        // This waits until the scoreboard exists and has laid out its first card, because both are
        // built only after the page is fetched.
        waitFor(() -> scoreboard(home.get()) != null && card(home.get(), 0) != null);
        return home;
    }

    static ActionableScoreboardView scoreboard(Activity activity) {
        // The page is the first view in the home fragment container. The scoreboard is the first
        // child of the page's second child.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.homeFragmentContainer)).getChildAt(0);
        return (ActionableScoreboardView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
    }

    static View card(Activity activity, int position) {
        // The scoreboard's second child is its card list.
        return ((ViewGroup) scoreboard(activity).getChildAt(1)).getChildAt(position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
