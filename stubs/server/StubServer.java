/*
 * Stand-in for the app's server: a small JDK-only HTTP server that keeps JSON documents in a folder.
 * It is a program of its own, not part of the app. Run it from anywhere with
 *
 *     java stubs/server/StubServer.java [dataDir] [port]
 *
 * (defaults: the data folder beside this file, port 8080, the app's default server URL).
 * A request path names a file under the data folder, query strings ignored:
 * - GET returns that file (404 when there is none). A JSON document is stored under its bare path
 *   (edge/organizations/demo/config) and served as application/json; other files (images, audio)
 *   are served as they are, typed by their extension.
 * - PUT and POST store the request body as the document at that path.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class StubServer {

    private static final Map<String, String> CONTENT_TYPES = Map.of(
            "png", "image/png",
            "jpg", "image/jpeg",
            "jpeg", "image/jpeg",
            "wav", "audio/wav",
            "mp3", "audio/mpeg",
            "json", "application/json");

    private final Path mRoot;

    private StubServer(Path root) {
        mRoot = root;
    }

    public static void main(String[] args) throws IOException {
        Path root = args.length > 0 ? Paths.get(args[0])
                : Paths.get(System.getProperty("jdk.launcher.sourcefile", "StubServer.java")).toAbsolutePath().resolveSibling("data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new StubServer(root.toAbsolutePath().normalize())::handle);
        server.start();
        System.out.println("Serving " + root + " on port " + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            int status = respond(exchange);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        } finally {
            exchange.close();
        }
    }

    private int respond(HttpExchange exchange) throws IOException {
        Path file = mRoot.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(mRoot)) {
            // ".." may not leave the data folder
            return sendEmpty(exchange, 404);
        }
        switch (exchange.getRequestMethod()) {
            case "GET":
                if (!Files.isRegularFile(file)) {
                    return sendEmpty(exchange, 404);
                }
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", contentType(file));
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return 200;
            case "PUT":
            case "POST":
                Files.createDirectories(file.getParent());
                try (InputStream in = exchange.getRequestBody()) {
                    Files.write(file, in.readAllBytes());
                }
                return sendEmpty(exchange, 200);
            default:
                return sendEmpty(exchange, 405);
        }
    }

    private static int sendEmpty(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        return status;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // A bare path holds a JSON document.
        String extension = dot < 0 ? "json" : name.substring(dot + 1).toLowerCase();
        return CONTENT_TYPES.getOrDefault(extension, "application/octet-stream");
    }
}
