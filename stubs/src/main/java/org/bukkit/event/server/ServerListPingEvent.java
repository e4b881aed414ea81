// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event.server;

import org.bukkit.event.Event;

/**
 * A server list ping; the max players it ends with is what the ping shows.
 */
public class ServerListPingEvent extends Event {
    private int maxPlayers;

    public ServerListPingEvent(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }
}
