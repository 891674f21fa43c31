package elreno.module.event;

import static elreno.module.event.FeedPageServer.settle;
import static elreno.module.event.FeedPageServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import elreno.module.main.ElrenoHomeActivity;
import elreno.module.main.view.ElrenoViewHolder;
import elreno.module.video.ElrenoExoPlayerHelper;
import elreno.module.video.ElrenoVideoViewListener;
import elreno.setting.ElrenoSettings;
import elreno.view.actionablescoreboard.ActionableScoreboardView;
import elreno.view.described.VideoScroller;
import elreno.view.featuredshows.FeaturedShowsView;
import elreno.view.sponsor.SponsorRibbonView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HomePageFeedTest {
    private static final String VIDEOS = "{'id':'%s','type':'VIDEO_SCROLLER','title':'Videos','videos':[{'title':'Clip','imageUrl':'http://localhost:1/v.png'}]}";
    private static final String SHOWS = "{'id':'shows','type':'FEATURED_SHOWS','title':'Shows','shows':[{'imageUrl':'http://localhost:1/s.png','showName':'Show'}]%s}";
    private static final String GAMES = "{'id':'games','type':'ACTIONABLE_SCOREBOARD','events':[{'sportType':'Soccer','firstButton':{'navigationType':'INTERNAL_URL','navigationValue':'elreno://home','name':{'text':'Go'}}}]}";

    private FeedPageServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new FeedPageServer();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private static String page(String... rows) {
        return ("{'viewDescriptors':[" + String.join(",", rows) + "]}").replace('\'', '"');
    }

    private static String row(String id, String type) {
        return "{'id':'" + id + "','type':'" + type + "','title':'" + id + "'}";
    }

    private static ElrenoDescribedViewAdapter adapter(ElrenoHomeActivity activity) {
        return (ElrenoDescribedViewAdapter) FeedPageServer.list(activity).getAdapter();
    }

    private static List<String> ids(ElrenoHomeActivity activity) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getItemCount(); i++) {
            ids.add(adapter(activity).getItem(i).id);
        }
        return ids;
    }

    private static View rowView(ElrenoHomeActivity activity, int position) {
        return FeedPageServer.list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pageShowsValidRowsInOrderWithTheirViews() {
        String rows = page(GAMES, "null", "{'type':'DATA_ROW'}", row("info", "INFO_COMM_ROW"), String.format(SHOWS, ""));
        mServer.page = "{\"heroDescriptor\":" + String.format(VIDEOS, "hero").replace('\'', '"') + "," + rows.substring(1);
        ElrenoHomeActivity activity = mServer.open("elreno://pages?key=club&title=Club").get();
        settle();

        assertEquals("/edge/organizations/demo/pages/club", mServer.pagePaths.get(0));
        assertEquals(List.of("hero", "games", "info", "shows"), ids(activity));
        assertTrue(rowView(activity, 0) instanceof VideoScroller);
        assertTrue(rowView(activity, 1) instanceof ActionableScoreboardView);
        assertEquals(View.class, rowView(activity, 2).getClass());
        assertEquals(1, rowView(activity, 2).getHeight());
        assertTrue(rowView(activity, 3) instanceof FeaturedShowsView);

        int dock = activity.getResources().getDimensionPixelOffset(R.dimen.dock_size);
        assertEquals(dock, ((ViewGroup.MarginLayoutParams) rowView(activity, 3).getLayoutParams()).bottomMargin);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) rowView(activity, 1).getLayoutParams()).bottomMargin);
    }

    @Test
    public void sponsorRibbonIsLastChildUpdatedOnRebindAndRemovedWithoutSponsor() {
        mServer.page = page(String.format(SHOWS, ",'sponsor':{'text':'Presented by Acme'}"), row("data", "DATA_ROW"));
        ElrenoHomeActivity activity = mServer.open("elreno://home").get();
        settle();
        ElrenoDescribedViewAdapter adapter = adapter(activity);
        ElrenoViewHolder holder = (ElrenoViewHolder) FeedPageServer.list(activity).findViewHolderForAdapterPosition(0);
        ViewGroup shows = (ViewGroup) holder.itemView;

        View last = shows.getChildAt(shows.getChildCount() - 1);
        assertTrue(last instanceof SponsorRibbonView);
        assertEquals(R.id.sponsorRibbonView, last.getId());
        assertEquals(ViewType.FEATURED_SHOWS, adapter.getItem(0).sponsor.parentViewType);
        int children = shows.getChildCount();

        adapter.getItem(0).sponsor.text = "Presented by Beta";
        adapter.bindViewHolder(holder, 0);
        assertEquals(children, shows.getChildCount());
        assertEquals("Presented by Beta", ((TextView) ((ViewGroup) last).getChildAt(0)).getText().toString());

        adapter.getItem(0).sponsor = null;
        adapter.bindViewHolder(holder, 0);
        assertEquals(children - 1, shows.getChildCount());
        assertFalse(shows.getChildAt(shows.getChildCount() - 1) instanceof SponsorRibbonView);
    }

    @Test
    public void refreshAddsOnlyNewCommRowsAndAFailureKeepsTheRows() throws Exception {
        mServer.page = page(row("row-a", "DATA_ROW"), row("info-1", "INFO_COMM_ROW"));
        ElrenoHomeActivity activity = mServer.open("elreno://home").get();
        assertEquals(List.of("row-a", "info-1"), ids(activity));

        // Pull to refresh: only the new comm row is added; the changed and non-comm rows wait.
        mServer.page = page("{'id':'row-a','type':'DATA_ROW','title':'changed'}", row("INFO-1", "INFO_COMM_ROW"),
                row("poll-1", "POLL_COMM_ROW"), String.format(SHOWS, ""));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) FeedPageServer.list(activity).getParent();
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> adapter(activity).getItemCount() == 3);
        assertEquals(List.of("row-a", "info-1", "poll-1"), ids(activity));
        assertEquals("row-a", adapter(activity).getItem(0).title);

        // Becoming visible again reloads too.
        mServer.page = page(row("survey-1", "SURVEY_COMM_ROW"));
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.homeFragmentContainer);
        fragments.beginTransaction().hide(fragment).commitNow();
        fragments.beginTransaction().show(fragment).commitNow();
        waitFor(() -> adapter(activity).getItemCount() == 4);
        assertEquals(List.of("row-a", "info-1", "poll-1", "survey-1"), ids(activity));

        mServer.page = "not json";
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("row-a", "info-1", "poll-1", "survey-1"), ids(activity));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void rowsSlideUpAsTheyAppearAndNestedListsOfOneTypeShareAPool() {
        List<String> rows = new ArrayList<>(List.of(String.format(SHOWS, "")));
        for (int i = 0; i < 8; i++) {
            rows.add(String.format(VIDEOS, "v" + i));
        }
        mServer.page = page(rows.toArray(new String[0]));
        ElrenoHomeActivity activity = mServer.open("elreno://home").get();
        settle();
        RecyclerView list = FeedPageServer.list(activity);
        RecyclerView.RecycledViewPool showsPool = FeedPageServer.findList(rowView(activity, 0)).getRecycledViewPool();

        // After the first rows, a row slides up as it is attached.
        list.scrollBy(0, 800);
        View appeared = list.getChildAt(list.getChildCount() - 1);
        assertTrue(appeared.getAnimation() instanceof TranslateAnimation);

        RecyclerView.RecycledViewPool videoPool = FeedPageServer.findList(appeared).getRecycledViewPool();
        assertNotSame(showsPool, videoPool);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof VideoScroller) {
                assertSame(videoPool, FeedPageServer.findList(list.getChildAt(i)).getRecycledViewPool());
            }
        }
    }

    @Test
    public void stopReleasesAndResumeOrShowingSetsUpVideoRows() {
        ElrenoSettings.INSTANCE.setAutoPlayOnMobile(RuntimeEnvironment.getApplication(), true);
        mServer.page = page(row("data", "DATA_ROW"));
        ActivityController<ElrenoHomeActivity> controller = mServer.open("elreno://home");
        ElrenoHomeActivity activity = controller.get();
        settle();
        FakeVideoRow video = new FakeVideoRow(activity);
        ((FrameLayout) activity.findViewById(R.id.homeFragmentContainer)).addView(video, 100, 100);
        settle();
        adapter(activity).onViewAttachedToWindow(new ElrenoViewHolder<>(video, 0));
        assertEquals("setup", String.join(",", video.calls));

        controller.pause().stop();
        assertTrue(video.calls.contains("release"));
        video.calls.clear();
        controller.start().resume();
        assertEquals(List.of("setup", "play"), video.calls);

        video.calls.clear();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(R.id.homeFragmentContainer);
        fragments.beginTransaction().hide(fragment).commitNow();
        assertEquals(List.of("pause"), video.calls);
        fragments.beginTransaction().show(fragment).commitNow();
        assertEquals(List.of("pause", "setup", "play"), video.calls);
    }

    @Test
    public void autoPlayOnWifiOrOnMobileWhenAllowed() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(ElrenoExoPlayerHelper.shouldAutoPlay(context));
        ElrenoSettings.INSTANCE.setAutoPlayOnMobile(context, true);
        assertTrue(ElrenoExoPlayerHelper.shouldAutoPlay(context));

        ElrenoSettings.INSTANCE.setAutoPlayOnMobile(context, false);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ElrenoExoPlayerHelper.shouldAutoPlay(context));
    }

    /** A row with a player, recording what its host asks of it. */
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
