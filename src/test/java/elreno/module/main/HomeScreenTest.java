/*
 * Launches the stub server as a separate java process on a free port, points the app's base URL at
 * it, and opens the home activity under Robolectric. The server and network work on real threads,
 * so the helpers sleep between main-looper idles instead of only advancing the clock. The test
 * scrolls each row into view, collects its visible texts and asserts the row classes in order, and
 * the server process is destroyed in the finally block whatever the outcome.
 */
package elreno.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sportinginnovations.elreno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elreno.module.media.view.RadioService;
import elreno.setting.ElrenoSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stub server program over its data folder, then the home activity against it, and
 * prints what the screen shows (tools/run-app.sh runs this to start the app).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void homeShowsTheStubServersPage() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is read and then released for the
        // server to take.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server source file directly with the current JDK's java launcher, passing the
        // data folder and port; its output is discarded.
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/StubServer.java", "stubs/server/data", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        try {
            // Polls for a connection every 200 ms; after 152 failed tries, about 30 seconds, the
            // last IOException is rethrown.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("localhost", port)) {
                    break;
                } catch (IOException e) {
                    if (i > 150) throw e;
                    Thread.sleep(200);
                }
            }
            Application app = RuntimeEnvironment.getApplication();
            // The app's base URL now points at the stub server on this port.
            ElrenoSettings.INSTANCE.setFan360CoreURL(app, "http://localhost:" + port + "/");
            // the host's part: bindService reaches the app's own RadioService
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class),
                    Robolectric.buildService(RadioService.class).create().get().onBind(new Intent(app, RadioService.class)));
            ElrenoHomeActivity activity = Robolectric.buildActivity(ElrenoHomeActivity.class).setup().get();
            RecyclerView list = null;
            // Idles up to 200 times, about 10 seconds of sleep, until a RecyclerView with an
            // adapter appears in the container.
            for (int i = 0; i < 200 && (list == null || list.getAdapter() == null); i++) {
                idle();
                list = findList(activity.findViewById(R.id.homeFragmentContainer));
            }
            System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
            List<String> rows = new ArrayList<>();
            // Each position is scrolled into view and idled ten times so its holder is bound
            // before texts are read.
            for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
                list.scrollToPosition(position);
                for (int i = 0; i < 10; i++) idle();
                View row = list.findViewHolderForAdapterPosition(position).itemView;
                List<String> texts = new ArrayList<>();
                collectTexts(row, texts);
                rows.add(row.getClass().getSimpleName());
                System.out.println("Row " + (position + 1) + ": " + row.getClass().getSimpleName() + " " + texts);
            }
            // Expected row types of the stub page, in order.
            assertEquals(List.of("ActionableScoreboardView", "FeaturedShowsView", "VideoScroller"), rows);
        } finally {
            server.destroy();
        }
    }

    private static void idle() throws InterruptedException {
        // The sleep gives background threads time to post results before the main looper runs
        // everything queued.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first; returns the first RecyclerView found, or null.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Skips hidden or gone subtrees and empty texts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
