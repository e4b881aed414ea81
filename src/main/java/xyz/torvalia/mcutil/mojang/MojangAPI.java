package xyz.torvalia.mcutil.mojang;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import util.promise.Promise;

import xyz.torvalia.mcutil.common.PlayerProfile;
import xyz.torvalia.shared.BaseMojangAPI;
import xyz.torvalia.tomeito_api.TomeitoAPI;

public class MojangAPI {
    /**
     * Looks the name up when completed. An unknown name gives null, or an
     * IllegalArgumentException when failWhenUnknown is true.
     */
    @NotNull
    public static Promise<PlayerProfile> getPlayerProfile(@NotNull String name, boolean failWhenUnknown) {
        return Promise.async(v -> {
            JSONObject json = BaseMojangAPI.getProfile(name);
            // getProfile gives null for any non-200 answer, so a server error is treated like an
            // unknown name.
            if (json == null) {
                if (failWhenUnknown) throw new IllegalArgumentException("Unknown player: " + name);
                return null;
            }
            // Mojang returns the id without dashes, and UUID.fromString needs them.
            return new PlayerProfile(TomeitoAPI.uuidFromStringWithoutDashes(json.getString("id")));
        });
    }
}
