// Stand-in for Paper's BukkitTask: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

public class BukkitTask {

    private final BukkitScheduler scheduler;
    private final Runnable task;
    private final long period;
    long nextTick;

    BukkitTask(BukkitScheduler scheduler, Runnable task, long nextTick, long period) {
        this.scheduler = scheduler;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        scheduler.tasks.remove(this);
    }

    void run() {
        // Period 0 runs once here; Paper repeats it every tick.
        if (period > 0) {
            nextTick += period;
        } else {
            cancel();
        }
        task.run();
    }
}
