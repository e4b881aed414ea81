// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A chat line, fired off the main thread; if still not cancelled at the end, it is shown.
 */
public class AsyncPlayerChatEvent extends Event {
    private final Player player;
    private final Set<Player> recipients;
    /**
     * No setMessage here; in Bukkit handlers can change the message.
     */
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
        this.player = player;
        this.message = message;
        this.recipients = recipients;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public Set<Player> getRecipients() {
        return recipients;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
