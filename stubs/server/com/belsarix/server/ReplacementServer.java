/*
 * Serves each POST by reading the form body into a map, taking the caller from the email header
 * (empty when absent) and dispatching on the URI path to SyncStore or Rates. The registration and
 * invite paths prefer an email form field over the header, and JSON-array parameters go through
 * array, which reads a missing one as empty. Any RuntimeException becomes a 400 carrying the
 * exception text, so a missing or non-numeric group_cloud_id gives 400 rather than 404; an unknown
 * path gives 404, and any other method gives 405.
 */
package com.belsarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in replacement for the app's server: a small HTTP server on the loopback address that
 * holds users, groups, expenses and every user's change-register queue in memory, and answers the
 * app's requests from what it has received (see SyncStore) and from a fixed rate table (Rates).
 *
 * Every request is a POST with a form-urlencoded UTF-8 body; the caller is the "email" header
 * (the "idToken" header is accepted as it is). Replies declare charset=utf-8, since Volley reads
 * a reply without a charset as ISO-8859-1.
 *
 * Run: mvn -q -B compile exec:java -Dexec.mainClass=com.belsarix.server.ReplacementServer [-Dexec.args=PORT]
 * Tests: ReplacementServer server = ReplacementServer.start(8765); ... server.stop();
 */
public class ReplacementServer {

    public static final int DEFAULT_PORT = 8765;

    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private final HttpServer server;
    private final SyncStore store = new SyncStore();

    private ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // No executor is set, so requests are handled one at a time on the server's own thread
        // and the store needs no locking.
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server with empty data on the loopback port; it runs until stop() is called.
     */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer replacementServer = new ReplacementServer(port);
        replacementServer.server.start();
        return replacementServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The parameters of the user's last registration or token update (e-mail, fcmToken, ...), or
     * null if there was none.
     */
    public Map<String, String> registration(String email) {
        JsonObject user = store.registration(email);
        if (user == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        user.entrySet().forEach(entry -> params.put(entry.getKey(), entry.getValue().getAsString()));
        return params;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Replacement server listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, TEXT, "POST only");
                return;
            }
            String email = exchange.getRequestHeaders().getFirst("email");
            if (email == null) {
                email = "";
            }
            Map<String, String> params = readForm(exchange);
            switch (exchange.getRequestURI().getPath()) {
                case "/user/register":
                case "/user/register_offline":
                case "/user/fcm_update":
                    store.registerUser(params.getOrDefault("email", email), params);
                    reply(exchange, 200, TEXT, "OK");
                    break;
                case "/user/invite":
                    reply(exchange, 200, JSON, store.invite(params.getOrDefault("email", email), params.get("group_cloud_id"),
                            params.get("name"), params.get("color")).toString());
                    break;
                case "/account/sync":
                    reply(exchange, 200, JSON, store.downloadAccount(email).toString());
                    break;
                case "/group/download":
                    JsonObject group = store.downloadGroup(Long.parseLong(params.get("group_cloud_id")));
                    if (group == null) {
                        reply(exchange, 404, TEXT, "no such group");
                    } else {
                        reply(exchange, 200, JSON, group.toString());
                    }
                    break;
                case "/change_register/upload":
                    store.upload(email, array(params.get("registerData")));
                    reply(exchange, 200, TEXT, "success");
                    break;
                case "/change_register/download":
                    reply(exchange, 200, JSON, store.download(email).toString());
                    break;
                case "/change_register/clear":
                    store.clear(email, array(params.get("idList")));
                    reply(exchange, 200, TEXT, "OK");
                    break;
                case "/currency/exchange":
                    reply(exchange, 200, JSON, Rates.exchange(array(params.get("exrList"))).toString());
                    break;
                case "/currency/all":
                    reply(exchange, 200, JSON, Rates.all().toString());
                    break;
                default:
                    reply(exchange, 404, TEXT, "no such endpoint");
            }
        } catch (RuntimeException e) {
            // A malformed request gets an error status, which the app handles as a failed call.
            e.printStackTrace();
            reply(exchange, 400, TEXT, String.valueOf(e));
        }
    }

    /**
     * A missing parameter reads as an empty array.
     */
    private static JsonArray array(String json) {
        return json == null ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
