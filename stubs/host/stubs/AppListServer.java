/* Stand-in for the maker's app-list server (AppPrefs.baseUrl): serves the splash, exit and share
 * lists of each app_id from a JSON data file and records posted push tokens, on the JDK's
 * HttpServer at 127.0.0.1. Not the real server. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListServer {

    private final File dataFile;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    /** dataFile: {"<app_id>": {"privacy_link", "ac_link", "splash": [...], "exit": [...], "share": [...]}} */
    public AppListServer(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts on a free port and returns the base URL to assign to AppPrefs.baseUrl. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                send(exchange, path.equals("/GS/creative_tools") ? registerToken(exchange) : serveList(path));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The app_id -> device_token pairs posted so far. */
    public Map<String, String> tokens() {
        return tokens;
    }

    /** GET app_link/creative_tools_{splash,exit,share}[/1]/<app_id>; a GET's body is ignored. */
    private JSONObject serveList(String path) throws IOException, JSONException {
        String[] parts = path.split("/");
        String list = parts[2].replace("creative_tools_", "");
        JSONObject app = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .optJSONObject(parts[parts.length - 1]);
        JSONObject reply = new JSONObject();
        JSONArray data = app == null ? null : app.optJSONArray(list);
        reply.put("status", data != null);
        if (data != null) {
            reply.put("privacy_link", app.optString("privacy_link"));
            reply.put("ac_link", app.optString("ac_link"));
            reply.put("data", data);
        }
        return reply;
    }

    /** POST GS/creative_tools with the form fields app_id and device_token. */
    private JSONObject registerToken(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String appId = form.get("app_id"), token = form.get("device_token");
        boolean ok = appId != null && !appId.isEmpty() && token != null && !token.isEmpty();
        if (ok)
            tokens.put(appId, token);
        return new JSONObject().put("status", ok);
    }

    private void send(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
