// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {
    private final Player player;

    /**
     * joinMessage is dropped here; Bukkit keeps it, settable.
     */
    public PlayerJoinEvent(Player player, String joinMessage) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
