// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit;

/**
 * Where a player stands; the plugin only hands it back to playSound.
 */
public class Location {
}
