// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

/**
 * One online session of a player; after quitting the object stays offline.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    /**
     * Safe from any thread; the kick itself happens on the main thread.
     */
    void kickPlayer(String message);

    Location getLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendPluginMessage(Plugin source, String channel, byte[] message);

    void setPlayerListName(String name);

    String getPlayerListName();

    void setAllowFlight(boolean flight);

    boolean getAllowFlight();
}
