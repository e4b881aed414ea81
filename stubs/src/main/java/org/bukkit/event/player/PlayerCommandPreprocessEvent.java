// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A line starting with '/' that a player typed; unless cancelled it then runs as a command.
 */
public class PlayerCommandPreprocessEvent extends Event {
    private final Player player;
    /**
     * No setMessage here; in Bukkit handlers can rewrite the command.
     */
    private final String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
