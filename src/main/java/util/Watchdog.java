/*
 * Runs a task on a new named thread and prints anything it throws. startAwait blocks the caller
 * for at most the timeout in milliseconds; if the task still runs after that, it only logs a
 * warning and leaves the thread running.
 */
package util;

import java.util.logging.Logger;

/**
 * Runs a task on its own thread; startAwait waits for it at most the timeout.
 */
public class Watchdog {
    private final String name;
    private final Runnable runnable;
    private final long timeout;

    public Watchdog(String name, Runnable runnable, long timeout) {
        this.name = name;
        this.runnable = runnable;
        this.timeout = timeout;
    }

    public Thread start() {
        Thread thread = new Thread(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }, name);
        thread.start();
        return thread;
    }

    public void startAwait() {
        Thread thread = start();
        try {
            // A timeout of 0 makes join wait with no limit.
            thread.join(timeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (thread.isAlive()) Logger.getLogger("Watchdog").warning(name + " did not finish in " + timeout + "ms");
    }
}
