// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    /**
     * Null for a player the server has never seen.
     */
    String getName();

    boolean isOp();

    boolean isOnline();

    boolean isBanned();
}
