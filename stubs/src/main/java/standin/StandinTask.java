// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * A scheduled task; nextRun and period are in ticks (period 0: runs once).
 */
class StandinTask implements BukkitTask {
    final StandinScheduler scheduler;
    final long id;
    final Plugin plugin;
    final Runnable runnable;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    StandinTask(StandinScheduler scheduler, long id, Plugin plugin, Runnable runnable, long nextRun, long period) {
        this.scheduler = scheduler;
        this.id = id;
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    @Override
    public void cancel() {
        cancelled = true;
        scheduler.remove(this);
    }

    boolean isCancelled() {
        return cancelled;
    }
}
