/*
 * Looks up a player's UUID by name through BaseMojangAPI's getProfile, either blocking or as a
 * Promise.
 */
package xyz.torvalia.api.v1_8_R1;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import util.promise.Promise;

import xyz.torvalia.shared.BaseMojangAPI;
import xyz.torvalia.tomeito_api.TomeitoAPI;

/**
 * getName(UUID) comes from BaseMojangAPI.
 */
public class MojangAPI extends BaseMojangAPI {
    /**
     * Blocking. Throws IllegalArgumentException when Mojang does not know the name.
     */
    @NotNull
    public static UUID getUniqueId(@NotNull String name) {
        JSONObject json = getProfile(name);
        if (json == null) throw new IllegalArgumentException("Unknown player: " + name);
        return TomeitoAPI.uuidFromStringWithoutDashes(json.getString("id"));
    }

    @NotNull
    public static Promise<UUID> getUniqueIdAsync(@NotNull String name) {
        // Nothing runs until the promise is completed or queued; an unknown name then throws from
        // complete().
        return Promise.async(v -> getUniqueId(name));
    }
}
