/*
 * Robolectric tests that open the home activity against a local TestServer serving page JSON, then
 * inspect the feed's RecyclerView, its adapter and the row views it binds. Most tests serve rows
 * with show, which opens the home deep link, waits for the adapter and settles the main looper
 * before rows are read by adapter position. Row JSON is written with single quotes and turned into
 * real JSON by page. Analytics are checked by counting FirebaseAnalytics log lines, and video
 * lifecycle calls are recorded by a fake row view.
 */
package elreno.module.event;

import static elreno.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sportinginnovations.elreno.core.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elreno.ElrenoConfig;
import elreno.TestServer;
import elreno.module.main.ElrenoHomeActivity;
import elreno.module.main.view.ElrenoViewHolder;
import elreno.module.video.ElrenoExoPlayerHelper;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.setting.ElrenoSettings;
import elreno.view.actionablescoreboard.ActionableScoreboardView;
import elreno.view.described.VideoScroller;
import elreno.view.featuredshows.FeaturedShowsView;
import elreno.view.sponsor.SponsorRibbonView;

/** The home page feed and its carousels, served by a local test server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomePageFeedTest {
    private static final String HOME = "/edge/organizations/demo/pages/home";
    private static final String VIDEO = "{'title':'Clip','imageUrl':'http://localhost:1/v.png'}";
    /**
     * %s takes the row id; the one video keeps the carousel from being empty.
     */
    private static final String VIDEOS = "{'id':'%s','type':'VIDEO_SCROLLER','videos':[" + VIDEO + "]}";
    /**
     * %s is spliced in after the shows array, so any extra field passed must begin with a comma,
     * as in the sponsor test.
     */
    private static final String SHOWS = "{'id':'shows','type':'FEATURED_SHOWS','shows':[{'imageUrl':'http://localhost:1/s.png','showName':'Show'}]%s}";
    /**
     * %s takes a comma-separated list of events, such as EVENT + "," + EVENT for two dots.
     */
    private static final String GAMES = "{'id':'games','type':'ACTIONABLE_SCOREBOARD','events':[%s]}";
    private static final String EVENT = "{'sportType':'Soccer','firstButton':{'navigationType':'INTERNAL_URL','navigationValue':'elreno://home','name':{'text':'Go'}}}";

    /**
     * Serves canned JSON and images per path and records requested paths; JUnit builds a new one
     * for each test.
     */
    @Rule
    public final TestServer server = new TestServer();
    /**
     * Kept so a test can drive lifecycle steps such as pause, stop, start and resume after open.
     */
    private ActivityController<ElrenoHomeActivity> controller;
    private ElrenoHomeActivity activity;

    @Test
    public void pageShowsValidRowsInOrder() {
        // Five candidate rows: a scoreboard, a JSON null, an id-less DATA_ROW, an info row and a
        // shows row; with the hero that makes six entries, and the assertions expect four adapter
        // items.
        String rows = page(String.format(GAMES, EVENT), "null", "{'type':'DATA_ROW'}", row("info", "INFO_COMM_ROW"), String.format(SHOWS, ""));
        // Quotes are swapped here because this string is joined outside page, which only converts
        // the rows it builds.
        String hero = String.format(VIDEOS, "hero").replace('\'', '"');
        // substring(1) drops the opening brace of the page object so the hero becomes its first
        // field: {"viewDescriptors":[...]} turns into
        // {"heroDescriptor":{...},"viewDescriptors":[...]}.
        server.json("/edge/organizations/demo/pages/club", "{\"heroDescriptor\":" + hero + "," + rows.substring(1));
        // The key parameter selects the served path, here /pages/club.
        open("elreno://pages?key=club&title=Club");

        assertEquals(4, adapter().getItemCount());
        assertTrue(rowView(0) instanceof VideoScroller);
        assertTrue(rowView(1) instanceof ActionableScoreboardView);
        // Position 2 is expected to render as a one-pixel-high row.
        assertEquals(1, rowView(2).getHeight());
        assertTrue(rowView(3) instanceof FeaturedShowsView);
        // Only the last row is expected to carry a bottom margin equal to the dock size; earlier
        // rows keep zero.
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.dock_size), bottomMargin(3));
        assertEquals(0, bottomMargin(1));
    }

    @Test
    public void sponsorRibbonIsUpdatedOnRebindAndRemovedWithoutSponsor() {
        // The shows row gets a sponsor, so its ribbon is expected as the last child of the row
        // view.
        show(String.format(SHOWS, ",'sponsor':{'text':'Acme'}"), row("data", "DATA_ROW"));
        ElrenoViewHolder holder = (ElrenoViewHolder) list().findViewHolderForAdapterPosition(0);
        ViewGroup shows = (ViewGroup) holder.itemView;
        int children = shows.getChildCount();
        ViewGroup ribbon = (ViewGroup) shows.getChildAt(children - 1);
        assertTrue(ribbon instanceof SponsorRibbonView);

        // Changing the bound item and rebinding the same holder checks that the existing ribbon is
        // updated in place rather than a second one added.
        adapter().getItem(0).sponsor.text = "Beta";
        adapter().bindViewHolder(holder, 0);
        assertEquals(children, shows.getChildCount());
        assertEquals("Beta", ((TextView) ribbon.getChildAt(0)).getText().toString());

        // Without a sponsor the rebind is expected to remove the ribbon, leaving one child fewer.
        adapter().getItem(0).sponsor = null;
        adapter().bindViewHolder(holder, 0);
        assertEquals(children - 1, shows.getChildCount());
        // Appending a null item at position 2, after shows and data, checks that a null entry is
        // shown as a one-pixel row.
        adapter().addAll(java.util.Collections.singletonList(null));
        adapter().notifyItemInserted(2);
        settle();
        assertEquals(1, rowView(2).getHeight());
    }

    // Becoming visible again is tested in stopReleasesAndResumeOrShowingSetsUpPlayers
    @Test
    public void refreshAddsOnlyNewCommRowsAndFailureKeepsRows() throws Exception {
        show(row("row-a", "DATA_ROW"), row("info-1", "INFO_COMM_ROW"));
        // The refreshed page changes row-a's title, repeats info-1 in upper case, and adds a poll
        // row and a shows row; the assertions expect only poll-1 appended, giving three items,
        // with row-a's old title kept.
        serve("{'id':'row-a','type':'DATA_ROW','title':'changed'}", row("INFO-1", "INFO_COMM_ROW"), row("poll-1", "POLL_COMM_ROW"), String.format(SHOWS, ""));
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection to
        // trigger a refresh without a pull gesture; the list's parent is that layout.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(list().getParent());
        refresh.onRefresh();
        waitFor(() -> adapter().getItemCount() == 3);
        assertEquals("row-a", adapter().getItem(0).title);
        assertEquals("poll-1", adapter().getItem(2).id);

        // A body that is not JSON makes the refresh fail; the test expects a generic error toast
        // and the three rows left as they were.
        server.json(HOME, "not json");
        refresh.onRefresh();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(3, adapter().getItemCount());
        ((ViewDescriptorRecyclerFragment) fragment()).clearPreviousViewDescriptors();
        // After the remembered descriptors are cleared, a refresh serving only row-b is expected
        // to leave exactly one item.
        serve(row("row-b", "DATA_ROW"));
        refresh.onRefresh();
        waitFor(() -> adapter().getItemCount() == 1);
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void rowsSlideUpAndListsOfOneTypeShareAPool() {
        String videos = String.format(VIDEOS, "v");
        // One shows row followed by eight video carousels; on the short 470dp screen from the
        // config, most rows start off screen.
        show(String.format(SHOWS, ""), videos, videos, videos, videos, videos, videos, videos, videos);
        RecyclerView.RecycledViewPool showsPool = listIn(rowView(0)).getRecycledViewPool();
        // Scrolling 800 pixels brings new rows in, and the newest bottom row is expected to be
        // running a slide-in TranslateAnimation.
        list().scrollBy(0, 800);
        View appeared = list().getChildAt(list().getChildCount() - 1);
        assertTrue(appeared.getAnimation() instanceof TranslateAnimation);

        RecyclerView.RecycledViewPool videoPool = listIn(appeared).getRecycledViewPool();
        // Carousels of different types must not share a recycled view pool, while two video
        // carousels must share one.
        assertNotSame(showsPool, videoPool);
        assertSame(videoPool, listIn(list().getChildAt(list().getChildCount() - 2)).getRecycledViewPool());
    }

    @Test
    public void stopReleasesAndResumeOrShowingSetsUpPlayers() {
        show(row("data", "DATA_ROW"));
        FakeVideoRow video = new FakeVideoRow(activity);
        ((ViewGroup) activity.findViewById(R.id.homeFragmentContainer)).addView(video, 100, 100);
        // The view is attached to a window through the container; the expected calls below are
        // setup on attach, release on stop and setup again on resume.
        settle();
        adapter().onViewAttachedToWindow(new ElrenoViewHolder<>(video, 0));
        controller.pause().stop();
        controller.start().resume();
        assertEquals(List.of("setup", "release", "setup"), video.calls); // no autoplay on mobile data

        // With autoplay on mobile data enabled, hiding and then showing the fragment is expected
        // to pause, then set up and play.
        ElrenoSettings.INSTANCE.setAutoPlayOnMobile(activity, true);
        adapter().onViewAttachedToWindow(new ElrenoViewHolder<>(video, 0));
        // Calls from the re-attach are cleared so only the hide and show sequence is checked.
        video.calls.clear();
        setHidden(true);
        setHidden(false);
        assertEquals(List.of("pause", "setup", "play"), video.calls);
        // Showing the fragment again also refetches the home page, so it is requested twice in
        // total.
        waitFor(() -> Collections.frequency(server.paths("GET"), HOME) == 2);

        ElrenoSettings.INSTANCE.setAutoPlayOnMobile(activity, false);
        // Autoplay on mobile is off again, yet a Wi-Fi connection alone is expected to allow
        // autoplay.
        shadowOf(activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
        assertTrue(ElrenoExoPlayerHelper.shouldAutoPlay(activity));
    }

    @Test
    public void carouselHeaderSeeAllDotsAndSwipeEvents() {
        // A titled video carousel with an All link and six clips, followed by a scoreboard with
        // two events.
        show("{'id':'videos','type':'VIDEO_SCROLLER','title':'Latest','link':{'navigationType':'INTERNAL_URL','navigationValue':'elreno://pages?key=v',"
                + "'name':{'text':'All'}},'videos':[" + String.join(",", Collections.nCopies(6, VIDEO)) + "]}", String.format(GAMES, EVENT + "," + EVENT));
        // Header children: index 0 is the title, index 1 the see-all link.
        ViewGroup header = (ViewGroup) ((VideoScroller) rowView(0)).getHeaderView();
        assertEquals("Latest", ((TextView) header.getChildAt(0)).getText().toString());
        TextView seeAll = (TextView) header.getChildAt(1);
        assertEquals("All", seeAll.getText().toString());
        seeAll.performClick();
        // The see-all target is expected to be started for a result with its scheme rewritten from
        // elreno to elreno-auth.
        assertEquals("elreno-auth://pages?key=v", shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
        assertEquals(1, events("Video see all"));

        // Child 2 of the scoreboard row holds one dot per event; the first uses the call-to-action
        // color, the other the divider color.
        ViewGroup dots = (ViewGroup) ((ViewGroup) rowView(1)).getChildAt(2);
        assertEquals(2, dots.getChildCount());
        assertEquals(ElrenoConfig.callToActionColor(activity), dotColor(dots, 0));
        assertEquals(ContextCompat.getColor(activity, R.color.johns_card_divider), dotColor(dots, 1));

        RecyclerView videos = listIn(rowView(0));
        // Two drags are expected to log one Video swipe event and no end event; scrolling 100000
        // pixels right reaches the last of the six clips and logs Video swipe end once.
        drag(videos);
        drag(videos);
        assertEquals(1, events("Video swipe"));
        assertEquals(0, events("Video swipe end"));
        videos.scrollBy(100_000, 0);
        assertEquals(1, events("Video swipe end"));
    }

    /**
     * Replaces the home page body without opening anything, so a following refresh fetches it.
     */
    private void serve(String... rows) {
        server.json(HOME, page(rows));
    }

    private void show(String... rows) {
        serve(rows);
        open("elreno://home");
    }

    /**
     * setup runs create through resume; the page arrives asynchronously, so the helper waits for
     * the adapter before settling layout.
     */
    private void open(String deepLink) {
        controller = Robolectric.buildActivity(ElrenoHomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).setup();
        activity = controller.get();
        waitFor(() -> list().getAdapter() != null);
        settle();
    }

    /**
     * Every apostrophe becomes a double quote, so row data must not contain one. Example:
     * page(row("a","DATA_ROW")) gives
     * {"viewDescriptors":[{"id":"a","type":"DATA_ROW","title":"a"}]}.
     */
    private static String page(String... rows) {
        return ("{'viewDescriptors':[" + String.join(",", rows) + "]}").replace('\'', '"');
    }

    /**
     * The title equals the id, which lets tests read back which row sits where.
     */
    private static String row(String id, String type) {
        return "{'id':'" + id + "','type':'" + type + "','title':'" + id + "'}";
    }

    /**
     * Advances the paused main looper by one second, running posted layout, animation and delayed
     * tasks due in that window.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * commitNow applies the hide or show synchronously, so the listener calls are recorded before
     * the assertion.
     */
    private void setHidden(boolean hidden) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        (hidden ? transaction.hide(fragment()) : transaction.show(fragment())).commitNow();
    }

    private Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
    }

    private RecyclerView list() {
        return listIn(fragment().getView());
    }

    private ElrenoDescribedViewAdapter adapter() {
        return (ElrenoDescribedViewAdapter) list().getAdapter();
    }

    private View rowView(int position) {
        // Holder lookup works only for positions currently laid out; an off-screen position gives
        // null and fails here.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private int bottomMargin(int position) {
        return ((ViewGroup.MarginLayoutParams) rowView(position).getLayoutParams()).bottomMargin;
    }

    /** The list inside the page's refresh layout or a carousel row. */
    private static RecyclerView listIn(View row) {
        // Relies on the list being the second child of the given group.
        return (RecyclerView) ((ViewGroup) row).getChildAt(1);
    }

    private static int dotColor(ViewGroup dots, int index) {
        return ((GradientDrawable) dots.getChildAt(index).getBackground()).getColor().getDefaultColor();
    }

    /**
     * The trailing " {" keeps a search for Video swipe from also counting Video swipe end.
     */
    private static long events(String name) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("event " + name + " {")).count();
    }

    /**
     * A 50-pixel leftward move from x 300 to 250, ended by cancel rather than up.
     */
    private static void drag(RecyclerView list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 250, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_CANCEL, 250, 20, 0));
    }

    /**
     * Records each listener call by name, in order, for the lifecycle assertions.
     */
    private static class FakeVideoRow extends View implements ElrenoVideoViewListener {
        final List<String> calls = new ArrayList<>();

        FakeVideoRow(Context context) {
            super(context);
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public Object setupPlayer() {
            calls.add("setup");
            // Returns itself as a non-null player object.
            return this;
        }

        @Override
        public void releasePlayer() {
            calls.add("release");
        }

        @Override
        public void play() {
            calls.add("play");
        }
    }
}
