package stubs.server;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Runs stubs/server/StubServer.java as its own program (the way it is started by hand) over an
 * empty data folder.
 */
public class StubServerTest {

    @Rule
    public TemporaryFolder mData = new TemporaryFolder();

    private Process mServer;
    private int mPort;

    @Before
    public void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            mPort = socket.getLocalPort();
        }
        mServer = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/server/StubServer.java", mData.getRoot().getPath(), String.valueOf(mPort))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        // The source launcher compiles the program before it listens.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("localhost", mPort)) {
                return;
            } catch (IOException e) {
                if (!mServer.isAlive() || System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopServer() {
        mServer.destroy();
    }

    @Test
    public void storesAndServesDocuments() throws IOException {
        String path = "/edge/customers/demo-fan/screens/one";
        assertEquals(404, request("GET", path, null).getResponseCode());

        assertEquals(200, request("PUT", path, "{\"name\":\"Question\"}").getResponseCode());

        HttpURLConnection get = request("GET", path + "?team=reds", null);
        assertEquals(200, get.getResponseCode());
        assertEquals("application/json", get.getContentType());
        try (InputStream in = get.getInputStream()) {
            assertEquals("{\"name\":\"Question\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private HttpURLConnection request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + mPort + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }
}
