// Stand-in for the Bukkit API (not the real library): only the members that the plug-in calls.
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs every task on the stand-in server's one main thread, a tick being 50 ms. */
public class BukkitScheduler {

    private final ScheduledExecutorService mainThread;
    private final AtomicInteger lastId = new AtomicInteger();

    public BukkitScheduler(ScheduledExecutorService mainThread) {
        this.mainThread = mainThread;
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        runTaskLaterAsynchronously(plugin, task, delay);
        return lastId.incrementAndGet();
    }

    public BukkitTask runTaskLaterAsynchronously(JavaPlugin plugin, Runnable task, long delay) {
        return new BukkitTask(mainThread.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                plugin.getLogger().severe("Task failed: " + e);
            }
        }, delay * 50, TimeUnit.MILLISECONDS));
    }
}
