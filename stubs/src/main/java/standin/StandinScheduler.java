// Stand-in for the Minecraft server (Bukkit API), not the real one.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * The "main" thread: 20 ticks a second, running due tasks each tick, and between ticks the jobs
 * handed to it (console lines, kicks). Async tasks run on a pool of other threads.
 */
class StandinScheduler implements BukkitScheduler {
    private static final long TICK_NANOS = 50_000_000L;

    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final List<StandinTask> tasks = new ArrayList<>();
    private final AtomicInteger asyncCount = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async Task #" + asyncCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private final Thread main = new Thread(this::loop, "main");
    private volatile boolean running = true;
    private long currentTick = 0;
    private long nextId = 1;

    void start() {
        main.setDaemon(true);
        main.start();
    }

    boolean isRunning() {
        return running;
    }

    boolean isMainThread() {
        return Thread.currentThread() == main;
    }

    /**
     * Runs the job on the main thread and waits for it; its exception is rethrown here.
     */
    void runOnMain(Runnable job) {
        if (isMainThread()) {
            job.run();
            return;
        }
        if (!running) throw new IllegalStateException("The server is stopped");
        FutureTask<Void> future = new FutureTask<>(job, null);
        jobs.add(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Hands the job to the main thread without waiting.
     */
    void post(Runnable job) {
        jobs.add(job);
    }

    /**
     * Ends the main thread after the jobs already handed to it.
     */
    void shutdown() {
        async.shutdown();
        if (isMainThread()) {
            running = false;
            return;
        }
        jobs.add(() -> running = false);
        try {
            main.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop() {
        long next = System.nanoTime() + TICK_NANOS;
        while (running) {
            long wait = next - System.nanoTime();
            if (wait <= 0) {
                tick();
                next += TICK_NANOS;
                // After a long tick (or "tick <n>") carry on from now instead of catching up.
                if (next < System.nanoTime()) next = System.nanoTime() + TICK_NANOS;
                continue;
            }
            try {
                Runnable job = jobs.poll(wait, TimeUnit.NANOSECONDS);
                if (job != null) runSafely(job, "A job on the main thread");
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * One tick: the tasks due now, in the order they are due, then scheduled.
     */
    void tick() {
        List<StandinTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (StandinTask task : tasks) {
                if (task.nextRun <= currentTick) due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((StandinTask task) -> task.nextRun).thenComparingLong(task -> task.id));
        for (StandinTask task : due) {
            if (task.isCancelled()) continue;
            runSafely(task.runnable, "Task #" + task.id + " for " + task.plugin.getName());
            synchronized (this) {
                if (task.period > 0 && !task.isCancelled()) task.nextRun = currentTick + task.period;
                else tasks.remove(task);
            }
        }
    }

    synchronized void remove(StandinTask task) {
        tasks.remove(task);
    }

    /**
     * Only sync tasks are kept in tasks, so an async task of the plugin still waiting for a pool
     * thread is not cancelled here; the real scheduler cancels pending async tasks too.
     */
    synchronized void cancelTasks(Plugin plugin) {
        for (StandinTask task : new ArrayList<>(tasks)) {
            if (task.plugin == plugin) task.cancel();
        }
    }

    /**
     * No check that the plugin is enabled, so a disabled plugin's task is still scheduled here,
     * where the real scheduler throws IllegalPluginAccessException.
     */
    private synchronized StandinTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        StandinTask task = new StandinTask(this, nextId++, plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        StandinTask task;
        synchronized (this) {
            task = new StandinTask(this, nextId++, plugin, runnable, 0, 0);
        }
        async.execute(() -> {
            if (!task.isCancelled()) runSafely(runnable, "Async task #" + task.id + " for " + plugin.getName());
        });
        return task;
    }

    private static void runSafely(Runnable runnable, String what) {
        try {
            runnable.run();
        } catch (Throwable t) {
            System.err.println(what + " generated an exception");
            t.printStackTrace();
        }
    }
}
