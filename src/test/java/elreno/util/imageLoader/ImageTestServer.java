package elreno.util.imageLoader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.rules.ExternalResource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A test server answering "/img/WxH.png" with a solid PNG of that size ("/slow/img/WxH.png" after
 * half a second) and 404 to anything else.
 * After each test the shared image loader is dropped, since the next test has a new application.
 */
public class ImageTestServer extends ExternalResource {
    private static final Pattern IMAGE = Pattern.compile("(/slow)?/img/(\\d+)x(\\d+)\\.png");
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Matcher m = IMAGE.matcher(request.getPath());
                if (!m.matches()) {
                    return new MockResponse().setResponseCode(404);
                }
                MockResponse png = png(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                return m.group(1) == null ? png : png.setHeadersDelay(500, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
    }

    @Override
    protected void after() {
        ImageLoader.getInstance().destroy();
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }

    public String url(int width, int height) {
        return server.url("/img/" + width + "x" + height + ".png").toString();
    }

    public String slowUrl(int width, int height) {
        return server.url("/slow/img/" + width + "x" + height + ".png").toString();
    }

    private static MockResponse png(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
