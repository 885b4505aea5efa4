// Stand-in for Paper's BukkitScheduler: tasks run by the stand-in server's ticks, 20 to a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0L, 0L);
    }

    /** A period of 0 runs the task once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Paper repeats a period-0 task every tick.
        BukkitTask scheduled = new BukkitTask(this, task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    /**
     * The stand-in server's hook: advances one tick and runs every task due by then, including those
     * that the tick's own tasks schedule for it.
     */
    public void tick() {
        currentTick++;
        List<BukkitTask> due;
        while (!(due = tasks.stream().filter(task -> task.nextTick <= currentTick).toList()).isEmpty()) {
            for (BukkitTask task : due) {
                // A task that an earlier one cancelled no longer runs.
                if (tasks.contains(task)) task.run();
            }
        }
    }
}
