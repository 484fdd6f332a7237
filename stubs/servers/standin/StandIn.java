/*
 * Stand-in servers' common part (not the product): the app's servers can't be had here, so small
 * replacements on the JDK's HttpServer run in the test's JVM. stubs/hosts points the names the code
 * uses at 127.0.0.1; each port gets one server, on which each stand-in registers its paths.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandIn {
    private static final Map<Integer, HttpServer> SERVERS = new HashMap<>();

    private StandIn() {
    }

    /** Serves path on 127.0.0.1:port, replacing what was served there before. */
    public static synchronized void handle(int port, String path, HttpHandler handler) {
        HttpServer server = SERVERS.get(port);
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in can't listen on port " + port, e);
            }
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            SERVERS.put(port, server);
        }
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // first time this path is served
        }
        server.createContext(path, handler);
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The request's form body (application/x-www-form-urlencoded), decoded. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body(exchange), StandardCharsets.UTF_8).split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
