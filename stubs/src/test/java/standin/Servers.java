/*
 * Stand-in for the app's servers, on one local HTTP server: the remote config (data file
 * standin/config.json), client and QQ sign-in (a token made for the run), user info (vipLevel 0:
 * unpaid), the VIP goods list (data file standin/vip-goods.json) and card activation, which always
 * refuses. Start it before the app: it points the app at itself with the setting
 * bleutility.server, which EasyHttp and the network probe read. A test may replace a route's
 * handler with route(); that code lies among the tests.
 */
package standin;

import cn.wandersnail.http.EasyHttp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Servers {
    private static final String RELOGIN = "{\"code\": 301, \"msg\": \"Please sign in again\"}";
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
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
            server.createContext("/web/login", Servers::login);
            server.createContext("/web/user/info", exchange -> respond(exchange, 200, signedIn(exchange)
                    ? "{\"code\": 200, \"msg\": \"\", \"data\": {\"vipLevel\": 0, \"vipExpiresTime\": 0}}" : RELOGIN));
            server.createContext("/web/vip/goods/list", exchange -> respond(exchange, 200, signedIn(exchange)
                    ? "{\"code\": 200, \"msg\": \"\", \"data\": " + read("standin/vip-goods.json") + "}" : RELOGIN));
            server.createContext("/web/vip/cdkey/recharge", exchange -> respond(exchange, 200, signedIn(exchange)
                    ? "{\"code\": 400, \"msg\": \"The card is not valid\"}" : RELOGIN));
            server.start();
        }
        config = read("standin/config.json");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(EasyHttp.SERVER_PROPERTY, base);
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

    /** Replaces the handler of a path, e.g. a test that needs a paid user. */
    public static void route(String path, HttpHandler handler) {
        start();
        server.removeContext(path);
        server.createContext(path, handler);
    }

    /**
     * Client sign-in (/web/login: username and password) and QQ sign-in (/web/login/app/qq: an
     * access token): any non-empty credentials get a new token that is valid for a day.
     */
    private static void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        boolean qq = exchange.getRequestURI().getPath().endsWith("/app/qq");
        String credential = qq ? form.get("accessToken") : form.get("username");
        if (credential == null || credential.isEmpty()) {
            respond(exchange, 200, "{\"code\": 401, \"msg\": \"Sign-in refused\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        long expiration = System.currentTimeMillis() + 24 * 3600 * 1000L;
        respond(exchange, 200, "{\"code\": 200, \"msg\": \"\", \"data\": {\"token\": \"" + token
                + "\", \"expiration\": " + expiration + "}}");
    }

    /** Whether the request carries a token that a sign-in gave. */
    public static boolean signedIn(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        return token != null && tokens.contains(token);
    }

    /** The URL-encoded form of a POST request. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static String read(String resource) {
        try (InputStream in = Servers.class.getClassLoader().getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
