// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks run on the "main" thread at 20 ticks a second; async tasks on other threads.
 */
public interface BukkitScheduler {
    /**
     * On the main thread at the next tick.
     */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /**
     * On another thread, now.
     */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /**
     * On the main thread after delay ticks (at least one).
     */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /**
     * On the main thread after delay ticks (at least one), then every period ticks.
     */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
