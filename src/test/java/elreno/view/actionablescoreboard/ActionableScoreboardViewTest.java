package elreno.view.actionablescoreboard;

import static android.os.Looper.getMainLooper;
import static elreno.util.imageLoader.ImageTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.common.LocalizedString;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ActionableEventListDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActionableScoreboardViewTest {

    // Issue 5, job 2
    @Test
    public void scoreboardKeepsValidEventsSnapsDiffsItsListAndSendsSwipes() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActionableEventDescriptor invalid = event("Hockey");
        invalid.sportType = null;
        ActionableScoreboardView view = show(activity, event("Soccer"), invalid, event("Rugby"));
        RecyclerView list = (RecyclerView) view.getChildAt(1);
        LinearLayout dots = (LinearLayout) view.getChildAt(2);

        assertEquals(View.GONE, view.getHeaderView().getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(list.getOnFlingListener());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());

        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
        list.scrollBy(100_000, 0);
        assertTrue(logged("event actionable_scoreboard_swipe {}"));
        assertTrue(logged("event actionable_scoreboard_swipe_end {}"));

        RecyclerView.Adapter<?> adapter = list.getAdapter();
        view.init(scoreboard(event("Soccer"), event("Cricket"), event("Tennis")));
        waitFor(() -> adapter.getItemCount() == 3);
        assertSame(adapter, list.getAdapter());
        list.scrollToPosition(2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Tennis", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.sportTypeTextView));
        assertEquals(3, dots.getChildCount());
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.equals(message));
    }

    static ActionableScoreboardView show(AppCompatActivity activity, ActionableEventDescriptor... events) {
        ActionableScoreboardView view = new ActionableScoreboardView(activity);
        activity.setContentView(view);
        view.init(scoreboard(events));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    /** The laid out cards, in the order of the list. */
    static View[] cards(ActionableScoreboardView view) {
        RecyclerView list = (RecyclerView) view.getChildAt(1);
        View[] cards = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < cards.length; i++) {
            cards[i] = list.findViewHolderForAdapterPosition(i).itemView;
        }
        return cards;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static ActionableEventListDescriptor scoreboard(ActionableEventDescriptor... events) {
        ActionableEventListDescriptor scoreboard = new ActionableEventListDescriptor();
        scoreboard.id = "scoreboard";
        scoreboard.type = ViewType.ACTIONABLE_SCOREBOARD;
        scoreboard.events = Arrays.asList(events);
        return scoreboard;
    }

    /** A valid event: its sport type and a tickets button. */
    static ActionableEventDescriptor event(String sportType) {
        ActionableEventDescriptor event = new ActionableEventDescriptor();
        event.sportType = sportType;
        event.firstButton = button(NavigationType.EXTERNAL_URL, "https://tickets.example/" + sportType, "Tickets");
        return event;
    }

    static ButtonDescriptor button(NavigationType type, String value, String name) {
        ButtonDescriptor button = new ButtonDescriptor();
        button.navigationType = type;
        button.navigationValue = value;
        button.name = new LocalizedString();
        button.name.text = name;
        return button;
    }
}
