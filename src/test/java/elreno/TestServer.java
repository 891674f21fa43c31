/*
 * A JUnit rule that gives each test a fresh MockWebServer and points the app at it. before() nulls
 * two static singletons, installs a dispatcher that records every request and then picks a reply,
 * starts the server and stores its root URL as the core URL. Tests fill responses with json() or
 * direct puts, build links with url() and image(), and read traffic back through requests and
 * paths(). after() destroys the shared ImageLoader and shuts the server down. waitFor() is the
 * polling helper the other tests use to let network callbacks reach the main thread.
 */
package elreno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import elreno.providers.ElrenoConfigProvider;
import elreno.setting.ElrenoSettings;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app's server in a test: answers what the test put in {@link #responses} (keyed "METHOD /path"
 * or "/path", query left out), 200 to any other PUT, a solid PNG at "/img/WxH.png" ("/slow/img/..."
 * after half a second) and 404 to the rest. It points the app at itself and drops the
 * process-wide singletons that an earlier test's application left behind.
 */
public class TestServer extends ExternalResource {
    /**
     * Group 1 is the optional "/slow" prefix, and groups 2 and 3 are width and height; for example
     * "/slow/img/8x4.png" gives "/slow", 8 and 4.
     */
    private static final Pattern IMAGE = Pattern.compile("(/slow)?/img/(\\d+)x(\\d+)\\.png");
    public final MockWebServer server = new MockWebServer();
    /**
     * Written by the test thread and read on the server's dispatch thread, so it is a concurrent
     * map; a key may be "/path" for any method or "PUT /path" for one method.
     */
    public final Map<String, MockResponse> responses = new ConcurrentHashMap<>();
    /**
     * Holds each request in arrival order; the copy-on-write list lets a test stream it while the
     * server thread appends.
     */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Exception {
        // Nulls the static field by reflection so no instance from an earlier test's application
        // remains.
        reset(LocalBroadcastManager.class, "mInstance");
        reset(ElrenoConfigProvider.class, "sInstance");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // encodedPath has no query, so "/a?x=1" looks up "/a".
                String path = request.getRequestUrl().encodedPath();
                // The method-specific key wins: with both "PUT /a" and "/a" present, a PUT gets
                // the first one and a GET gets the second.
                MockResponse response = responses.getOrDefault(request.getMethod() + " " + path, responses.get(path));
                Matcher image = IMAGE.matcher(path);
                if (response != null) {
                    return response;
                } else if ("PUT".equals(request.getMethod())) {
                    return new MockResponse();
                } else if (image.matches()) {
                    // A "/slow" path delays the headers by 500 ms; without it the delay is zero.
                    return png(Integer.parseInt(image.group(2)), Integer.parseInt(image.group(3)))
                            .setHeadersDelay(image.group(1) == null ? 0 : 500, TimeUnit.MILLISECONDS);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The server must already be started here so that url() can give its host and port.
        ElrenoSettings.INSTANCE.setFan360CoreURL(RuntimeEnvironment.getApplication(), url("/"));
    }

    @Override
    protected void after() {
        // Destroys the process-wide image loader so the next test's application sets it up again.
        ImageLoader.getInstance().destroy();
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    /**
     * The key is a bare path, so this body answers every method; no Content-Type header is set.
     */
    public void json(String path, String body) {
        responses.put(path, new MockResponse().setBody(body));
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    public String image(int width, int height) {
        return url("/img/" + width + "x" + height + ".png");
    }

    /**
     * Unlike the dispatcher key, getPath keeps the query, so a match has to include it, as in
     * "/p1?team=x".
     */
    public List<String> paths(String method) {
        return requests.stream().filter(r -> r.getMethod().equals(method)).map(RecordedRequest::getPath).collect(Collectors.toList());
    }

    /** Runs the main looper until the condition holds, at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 100 rounds of a 50 ms sleep plus a looper idle, about 5 s; the condition is
        // checked before each round and once more by the assert.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the tasks queued on the main looper so callbacks posted from network threads
            // take effect between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MockResponse png(int width, int height) {
        Buffer body = new Buffer();
        try {
            // A new TYPE_INT_RGB image has all pixels zero, so the PNG is solid black at the
            // requested size.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", body.outputStream());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(body);
    }

    private static void reset(Class<?> owner, String field) throws ReflectiveOperationException {
        Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        // A null receiver works because the field is static.
        instance.set(null, null);
    }
}
