// Stand-in for the outside web services the plugin calls (Mojang, MCLeaks, sub-check API, Discord webhook); not the real services.
package standin.web;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One HTTP server on 127.0.0.1 answering from a JSON data file:
 * {"players":[{"name":…,"uuid":…}], "mcleaks":[{"token":…,"name":…}], "subs":{"<uuid>":{"subscribed":…,"error":…}}}.
 */
public class WebStandin {
    private final int port;
    private final File dataFile;
    private final PrintStream out;
    private JSONObject data;
    private HttpServer server;

    public WebStandin(int port, File dataFile, PrintStream out) {
        this.port = port;
        this.dataFile = dataFile;
        this.out = out;
    }

    /**
     * Reads the data file and starts serving. Returns the bound port (0 picks a free one).
     */
    public int start() {
        try {
            data = new JSONObject(Files.readString(dataFile.toPath()));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (method.equals("GET") && path.startsWith("/users/profiles/minecraft/")) {
                profile(ex, findPlayer("name", path.substring("/users/profiles/minecraft/".length())));
            } else if (method.equals("GET") && path.startsWith("/user/profile/")) {
                profile(ex, findPlayer("uuid", path.substring("/user/profile/".length())));
            } else if (method.equals("POST") && path.equals("/redeem")) {
                redeem(ex, new JSONObject(body).optString("token"));
            } else if (method.equals("POST") && path.endsWith("/isSub.php")) {
                isSub(ex, new JSONObject(body).optString("uuid"));
            } else if (method.equals("POST") && path.equals("/webhook")) {
                // JSON has no raw line breaks inside strings, so dropping them keeps it one valid line.
                out.println("webhook: " + body.replaceAll("\\s*\\R\\s*", ""));
                // Any body gets 204 here, even one that is not valid JSON, unlike Discord, which
                // answers such a body with 400.
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    /**
     * Matches the name case-insensitively, or the UUID with dashes removed.
     */
    private JSONObject findPlayer(String key, String value) {
        for (Object o : data.optJSONArray("players", new JSONArray())) {
            JSONObject player = (JSONObject) o;
            if (player.getString(key).replace("-", "").equalsIgnoreCase(value.replace("-", ""))) return player;
        }
        return null;
    }

    private void profile(HttpExchange ex, JSONObject player) throws IOException {
        if (player == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, new JSONObject().put("id", player.getString("uuid").replace("-", "")).put("name", player.getString("name")));
    }

    private void redeem(HttpExchange ex, String token) throws IOException {
        for (Object o : data.optJSONArray("mcleaks", new JSONArray())) {
            JSONObject entry = (JSONObject) o;
            if (entry.getString("token").equals(token)) {
                send(ex, new JSONObject().put("success", true).put("result", new JSONObject().put("mcname", entry.getString("name"))));
                return;
            }
        }
        send(ex, new JSONObject().put("success", false).put("errorMessage", "Invalid token"));
    }

    private void isSub(HttpExchange ex, String uuid) throws IOException {
        JSONObject subs = data.optJSONObject("subs", new JSONObject());
        for (String key : subs.keySet()) {
            if (key.equalsIgnoreCase(uuid)) {
                JSONObject entry = subs.getJSONObject(key);
                send(ex, new JSONObject().put("subscribed", entry.getBoolean("subscribed")).put("error", entry.getInt("error")));
                return;
            }
        }
        send(ex, new JSONObject().put("subscribed", false).put("error", 1));
    }

    private static void send(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /**
     * Arguments: port (0 picks a free one) and data file.
     */
    public static void main(String[] args) {
        WebStandin standin = new WebStandin(Integer.parseInt(args[0]), new File(args[1]), System.out);
        System.out.println("web stand-in listening on 127.0.0.1:" + standin.start());
    }
}
