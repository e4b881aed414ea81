// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.scheduler;

public interface BukkitTask {
    /**
     * The task does not run again; a run already going on finishes.
     */
    void cancel();
}
