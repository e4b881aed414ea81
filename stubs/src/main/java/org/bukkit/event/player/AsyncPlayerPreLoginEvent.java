// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

/**
 * A login before the player is online, fired off the main thread.
 */
public class AsyncPlayerPreLoginEvent extends Event {
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public AsyncPlayerPreLoginEvent(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }

    /**
     * Bukkit also has KICK_FULL, KICK_BANNED and KICK_WHITELIST.
     */
    public enum Result {
        ALLOWED,
        KICK_OTHER
    }
}
