// Stand-in (stubs/server): the game's servers, not the real service; see README "Stand-in server".
package com.lanvilia.alone.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the game's servers (not the real service): one small HTTP server on loopback that
 * answers the app's user, real-name, holiday, report, goods, login, code and order calls, the ad
 * server's calls with its media files, and the achievement calls. All state is in memory and lost
 * on stop. Start it with a port (0 = any free port); point the app at it with the JVM property
 * calbevan.ServerSetting.PROPERTY. Paths and fields: README, "Stand-in server".
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final UserService users = new UserService();
    public final ShopService shop = new ShopService(users);
    public final AdService ads = new AdService();
    public final AchievementService achievements = new AchievementService();

    private HttpServer http;
    private ExecutorService executor;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: StubServer <port>");
            System.exit(2);
        }
        StubServer server = new StubServer().start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on http://localhost:" + server.port()
                + "/  (run the app with -D" + calbevan.ServerSetting.PROPERTY + "=" + server.port() + ")");
        Thread.currentThread().join();
    }

    /** Binds to the loopback interface only. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's coded hosts are replaced with. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex, port());
            reply = route(req);
        } catch (RuntimeException e) {
            reply = Reply.json(500, GSON.toJson(java.util.Collections.singletonMap("error", e.toString())));
        }
        byte[] body = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(Req req) {
        String p = req.path;
        Reply reply = null;
        if (p.startsWith("/apiuser/v1/goods/") || p.startsWith("/apiuser/v1/order/")) {
            reply = shop.handle(req);
        } else if (p.startsWith("/apiuser/") || p.startsWith("/apitool/")) {
            reply = users.handle(req);
        } else if (p.startsWith("/advertisement/")) {
            reply = ads.handle(req);
        } else if (p.startsWith("/achievement/")) {
            reply = achievements.handle(req);
        }
        return reply != null ? reply : Reply.json(404, GSON.toJson(java.util.Collections.singletonMap("error", "no such path: " + p)));
    }

    /** One request: path, query and body parameters, and the headers the services read. */
    static class Req {
        final String method;
        final String path;
        final String host;
        final String authorization;
        final Map<String, String> query;
        /** The JSON body, or null when the body is a form or empty. */
        final JsonObject json;
        /** Form fields of an x-www-form-urlencoded body. */
        final Map<String, String> form;

        Req(HttpExchange ex, int port) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null || h.isEmpty() ? "localhost:" + port : h;
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            query = parsePairs(ex.getRequestURI().getRawQuery());
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonElement e = JsonParser.parseString(text);
                json = e.isJsonObject() ? e.getAsJsonObject() : null;
                form = new HashMap<>();
            } else {
                json = null;
                form = parsePairs(text);
            }
        }

        /** A query value, else a form value, else a JSON body value as text; null when absent. */
        String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        /** The param, or "" when absent. */
        String text(String name) {
            String v = param(name);
            return v == null ? "" : v;
        }

        static Map<String, String> parsePairs(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty()) return map;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(decode(k), decode(v));
            }
            return map;
        }

        // The kit sends query values without URL-encoding; a value that is not valid encoding
        // is taken as it is.
        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object body) {
            return json(200, GSON.toJson(body));
        }
    }
}
