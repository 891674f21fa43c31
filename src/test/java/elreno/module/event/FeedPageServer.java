package elreno.module.event;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import elreno.module.main.ElrenoHomeActivity;
import elreno.setting.ElrenoSettings;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: serves the page JSON it holds for every ".../pages/..." path (404 for anything
 * else) and opens the home activity on it through a deep link.
 */
public class FeedPageServer {
    public final MockWebServer server = new MockWebServer();
    public final List<String> pagePaths = new ArrayList<>();
    public volatile String page = "{}";

    public FeedPageServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().contains("/pages/")) {
                    synchronized (pagePaths) {
                        pagePaths.add(request.getPath());
                    }
                    return new MockResponse().setBody(page);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        ElrenoSettings.INSTANCE.setFan360CoreURL(RuntimeEnvironment.getApplication(), server.url("/").toString());
    }

    /** Opens the deep link and waits until the page's list has its adapter and rows have settled. */
    public ActivityController<ElrenoHomeActivity> open(String deepLink) {
        ActivityController<ElrenoHomeActivity> controller = Robolectric.buildActivity(ElrenoHomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))).setup();
        waitFor(() -> list(controller.get()) != null && list(controller.get()).getAdapter() != null);
        return controller;
    }

    public static RecyclerView list(ElrenoHomeActivity activity) {
        return findList(activity.findViewById(com.sportinginnovations.elreno.core.R.id.homeFragmentContainer));
    }

    public static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the staggered row animations and layout passes. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
