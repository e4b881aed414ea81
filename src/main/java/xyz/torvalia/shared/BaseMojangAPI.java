package xyz.torvalia.shared;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import util.JSONAPI;

/**
 * Blocking Mojang profile lookups. The base URL is the system property xyz.torvalia.mojangApi.
 */
public class BaseMojangAPI {
    /**
     * Returns {"id":"<uuid without dashes>","name":…} for a player name, or null when Mojang
     * answers anything but 200.
     */
    @Nullable
    public static JSONObject getProfile(@NotNull String name) {
        // The name is URL-encoded, so spaces, slashes or other characters cannot change the path.
        return get("/users/profiles/minecraft/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
    }

    /**
     * Returns the current name of the account, or null when Mojang does not know the UUID.
     */
    @Nullable
    public static String getName(@NotNull UUID uuid) {
        // toString() gives 36 characters; removing the four dashes leaves the 32 hex digits this
        // path takes.
        JSONObject json = get("/user/profile/" + uuid.toString().replace("-", ""));
        return json == null ? null : json.getString("name");
    }

    @Nullable
    private static JSONObject get(String path) {
        JSONAPI.Response<JSONObject> response = new JSONAPI(System.getProperty("xyz.torvalia.mojangApi", "https://api.mojang.com") + path).call(JSONObject.class);
        // The body is used only with status 200. Any other status gives null, with no way to tell
        // an unknown name from a failure.
        return response.getResponseCode() == 200 ? response.getResponse() : null;
    }
}
