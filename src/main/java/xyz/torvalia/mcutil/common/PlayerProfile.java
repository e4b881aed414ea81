package xyz.torvalia.mcutil.common;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class PlayerProfile {
    private final UUID uniqueId;
    private final String name;

    public PlayerProfile(@NotNull UUID uniqueId, @NotNull String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @NotNull
    public UUID getUniqueId() {
        return uniqueId;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
