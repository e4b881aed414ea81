// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event;

/**
 * Marks a class whose @EventHandler methods take events.
 */
public interface Listener {
}
