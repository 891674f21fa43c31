package elreno.view.described;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import elreno.ElrenoConfig;
import elreno.module.event.FeedPageServer;
import elreno.module.main.ElrenoHomeActivity;
import elreno.view.actionablescoreboard.ActionableScoreboardView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HorizontalScrollingWidgetTest {
    private static final String EVENT = "{'sportType':'Soccer','firstButton':{'navigationType':'INTERNAL_URL','navigationValue':'elreno://home','name':{'text':'Go'}}}";
    private static final String VIDEO = "{'title':'Clip','imageUrl':'http://localhost:1/v.png'}";

    private FeedPageServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new FeedPageServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private static long events(String name) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("event " + name + " {")).count();
    }

    private static void drag(RecyclerView list, float toX) {
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 20, 0));
        // The move that starts the drag does not scroll; the next one does.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 280, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_CANCEL, toX, 20, 0));
        FeedPageServer.settle();
    }

    @Test
    public void headerSeeAllDotsAndSwipeEvents() {
        mServer.page = ("{'viewDescriptors':[{'id':'videos','type':'VIDEO_SCROLLER','title':'Latest videos',"
                + "'link':{'navigationType':'INTERNAL_URL','navigationValue':'elreno://pages?key=videos&title=Videos','name':{'text':'All videos'}},"
                + "'videos':[" + String.join(",", VIDEO, VIDEO, VIDEO, VIDEO, VIDEO, VIDEO) + "]},"
                + "{'id':'games','type':'ACTIONABLE_SCOREBOARD','events':[" + EVENT + "," + EVENT + "]}]}").replace('\'', '"');
        ElrenoHomeActivity activity = mServer.open("elreno://home").get();
        FeedPageServer.settle();
        RecyclerView page = FeedPageServer.list(activity);
        VideoScroller videos = (VideoScroller) page.findViewHolderForAdapterPosition(0).itemView;

        // Header: the title and the see-all link, which navigates and sends its (default) event.
        ViewGroup header = (ViewGroup) videos.getHeaderView();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Latest videos", ((TextView) header.getChildAt(0)).getText().toString());
        TextView seeAll = (TextView) header.getChildAt(1);
        assertEquals("All videos", seeAll.getText().toString());
        seeAll.performClick();
        assertEquals("elreno-auth://pages?key=videos&title=Videos",
                shadowOf(activity).getNextStartedActivityForResult().intent.getData().toString());
        assertEquals(1, events("Video see all"));

        // Page dots, the current one highlighted.
        ActionableScoreboardView games = (ActionableScoreboardView) page.findViewHolderForAdapterPosition(1).itemView;
        ViewGroup dots = (ViewGroup) games.getChildAt(2);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());
        assertEquals(ElrenoConfig.callToActionColor(activity),
                ((GradientDrawable) dots.getChildAt(0).getBackground()).getColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(activity, R.color.johns_card_divider),
                ((GradientDrawable) dots.getChildAt(1).getBackground()).getColor().getDefaultColor());

        // The swipe event on the first drag only; the swipe-end event once the end is reached.
        drag(videos.mRecyclerView, 200);
        assertEquals(1, events("Video swipe"));
        assertEquals(0, events("Video swipe end"));
        drag(videos.mRecyclerView, -3000);
        assertEquals(1, events("Video swipe"));
        assertEquals(1, events("Video swipe end"));
    }
}
