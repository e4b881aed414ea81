// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin[] getPlugins();

    /**
     * Keeps the listener; its @EventHandler methods get events until the plugin is disabled.
     */
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Runs every registered handler that takes the event, in EventPriority order.
     */
    void callEvent(Event event);

    boolean isPluginEnabled(Plugin plugin);

    /**
     * Runs onDisable, then drops the plugin's listeners, tasks and commands.
     */
    void disablePlugin(Plugin plugin);
}
