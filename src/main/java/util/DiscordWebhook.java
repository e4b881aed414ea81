/*
 * Builds the JSON body of a webhook message with one embed and posts it through JSONAPI. of gives
 * an instance and setContent adds optional plain text. execute sends the message, checks the
 * status code and then hands the sent JSON to the callback. Each execute call posts again.
 */
package util;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Discord webhook message with one embed.
 */
public class DiscordWebhook {
    private final String url;
    private final String username;
    private final String title;
    private final String description;
    private final Color color;
    private String content = null;

    private DiscordWebhook(String url, String username, String title, String description, Color color) {
        this.url = url;
        this.username = username;
        this.title = title;
        this.description = description;
        this.color = color;
    }

    @NotNull
    public static DiscordWebhook of(String url, String username, String title, String description, Color color) {
        return new DiscordWebhook(url, username, title, description, color);
    }

    @NotNull
    public DiscordWebhook setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * POSTs the message, then calls back with the JSON sent and the connection; an answer other
     * than 2xx throws.
     */
    public void execute(@NotNull BiConsumer<JSONObject, HttpURLConnection> callback) throws IOException {
        JSONObject json = new JSONObject();
        // Without content the key is left out, not sent as null.
        if (content != null) json.put("content", content);
        json.put("username", username);
        json.put("embeds", new JSONArray().put(new JSONObject()
                .put("title", title)
                .put("description", description)
                .put("color", color.getRGB() & 0xFFFFFF)));
        JSONAPI api = new JSONAPI(url, "POST", new JSONAPI.BodyBuilder().setJSON(json).build());
        // A one-element array lets the lambda pass the connection out, because captured locals
        // must be effectively final.
        HttpURLConnection[] connection = new HttpURLConnection[1];
        api.setPostConnection(conn -> {
            conn.setDoOutput(true);
            connection[0] = conn;
        });
        int code;
        try {
            code = api.call(JSONObject.class).getResponseCode();
        } catch (UncheckedIOException e) {
            // JSONAPI wraps IOException unchecked; unwrapping it keeps this method's checked
            // throws clause.
            throw e.getCause();
        }
        // Integer division gives the class of the code: 204 gives 2 and passes, 404 gives 4 and
        // throws before the callback runs.
        if (code / 100 != 2) throw new IOException("The webhook answered HTTP " + code);
        callback.accept(json, connection[0]);
    }
}
