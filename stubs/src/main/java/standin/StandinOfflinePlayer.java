// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

/**
 * A player by UUID, online or not: the name the server last saw for the UUID, or null.
 */
class StandinOfflinePlayer implements OfflinePlayer {
    final StandinServer server;
    final UUID uniqueId;

    StandinOfflinePlayer(StandinServer server, UUID uniqueId) {
        this.server = server;
        this.uniqueId = uniqueId;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return server.knownName(uniqueId);
    }

    @Override
    public boolean isOp() {
        return server.isOp(uniqueId);
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uniqueId) != null;
    }

    @Override
    public boolean isBanned() {
        // Always false here; Bukkit checks the server's ban list.
        return false;
    }
}
