/*
 * Wraps the unique id of a player account, as MojangAPI builds it from a name lookup.
 */
package xyz.torvalia.mcutil.common;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerProfile {
    private final UUID uniqueId;

    public PlayerProfile(@NotNull UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    @NotNull
    public UUID getUniqueId() {
        return uniqueId;
    }
}
