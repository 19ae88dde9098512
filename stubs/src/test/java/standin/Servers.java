/*
 * Stand-in for the app's servers, on one local HTTP server: the remote config (the data file
 * standin/config.json). Start it before the app: it points the app at itself with the setting
 * bleutility.server, which EasyHttp and the network probe read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class Servers {
    private static HttpServer server;
    private static volatile String config;

    private Servers() {
    }

    /** Starts the server once, serves the data file's config and returns the base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/app/config.json", exchange -> respond(exchange, 200, config));
            server.start();
        }
        config = read("standin/config.json");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("bleutility.server", base);
        return base;
    }

    /** Stops the server, so every request of the app fails as with no network. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The config the server answers with. */
    public static String config() {
        return config;
    }

    /** Replaces the config the server answers with. */
    public static void setConfig(String json) {
        config = json;
    }

    static String read(String resource) {
        try (InputStream in = Servers.class.getClassLoader().getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
