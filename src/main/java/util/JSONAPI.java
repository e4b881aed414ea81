/*
 * Sends one HTTP request per call. It opens a connection, sets the method and Content-Type, lets
 * the caller adjust the connection, writes any body as UTF-8, then reads the response or error
 * stream and parses it. Only a JSONObject is ever parsed; any other type, or text that is not an
 * object, gives a null response but keeps the status code. An IOException leaves call as
 * UncheckedIOException.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One JSON request over HttpURLConnection.
 */
public class JSONAPI {
    private final String url;
    private final String method;
    @Nullable
    private final RequestBody body;
    /**
     * Starts as a no-op, so requests without a body need no hook.
     */
    private Consumer<HttpURLConnection> postConnection = conn -> {};

    public JSONAPI(@NotNull String url) {
        // GET with no body, so no Content-Type is set and nothing is written.
        this(url, "GET", null);
    }

    public JSONAPI(@NotNull String url, @NotNull String method, @Nullable RequestBody body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    /**
     * Runs on the connection before the body is written; a body needs setDoOutput(true) here.
     */
    public void setPostConnection(@NotNull Consumer<HttpURLConnection> postConnection) {
        this.postConnection = postConnection;
    }

    @NotNull
    public <T> Response<T> call(@NotNull Class<T> type) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (body != null) conn.setRequestProperty("Content-Type", body.contentType);
            // Runs after the method and Content-Type are set and before the body is written, so
            // the hook can still change request settings.
            postConnection.accept(conn);
            if (body != null) {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.content.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            // getInputStream throws for codes of 400 and up, so those read the error stream. That
            // stream can be null when the server sent no body, which leaves the text empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (in != null) {
                try (InputStream stream = in) {
                    // Trimmed so leading whitespace does not stop the "{" check in parse.
                    text = new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
            }
            // Each call opens a new connection, so the same JSONAPI can be called again.
            return new Response<>(code, parse(text, type));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Nullable
    private static <T> T parse(String text, Class<T> type) {
        try {
            // Parses only when JSONObject is asked for and the text starts with "{"; e.g. "[1]" or
            // an empty body gives null.
            if (type == JSONObject.class && text.startsWith("{")) return type.cast(new JSONObject(text));
        } catch (JSONException ignored) {
        }
        // Also reached for malformed JSON, whose exception is swallowed above.
        return null;
    }

    public static class Response<T> {
        private final int responseCode;
        @Nullable
        private final T response;

        public Response(int responseCode, @Nullable T response) {
            this.responseCode = responseCode;
            this.response = response;
        }

        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Null when the body is not JSON of the asked type, e.g. a 404 or 204.
         */
        @Nullable
        public T getResponse() {
            return response;
        }
    }

    public static class RequestBody {
        private final String content;
        private final String contentType;

        private RequestBody(String content, String contentType) {
            this.content = content;
            this.contentType = contentType;
        }
    }

    public static class BodyBuilder {
        /**
         * Until setJSON is called, build gives an empty text/plain body.
         */
        private String content = "";
        private String contentType = "text/plain";

        @NotNull
        public BodyBuilder setJSON(@NotNull JSONObject json) {
            this.content = json.toString();
            this.contentType = "application/json";
            return this;
        }

        @NotNull
        public RequestBody build() {
            return new RequestBody(content, contentType);
        }
    }
}
