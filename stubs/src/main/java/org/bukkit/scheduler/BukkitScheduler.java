/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks as the server ticks; a task that throws is logged and the server goes on. */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final Consumer<String> log;
    private long currentTick;
    private int lastId;

    public BukkitScheduler(Consumer<String> log) {
        this.log = log;
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public void runTaskTimer(JavaPlugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        Task[] self = new Task[1];
        self[0] = schedule(plugin, () -> task.accept(self[0]), delay, period);
    }

    /** Schedules a task; a period below 1 runs it once (stand-in helper). */
    public Task schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(++lastId, plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Cancels all of a plugin's tasks (stand-in helper for disabling it). */
    public void cancelTasks(JavaPlugin plugin) {
        tasks.stream().filter(t -> t.plugin == plugin).forEach(Task::cancel);
    }

    /** Runs the tasks due at the next tick (stand-in helper). */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                log.accept("[WARNING] Task #" + task.id + " threw " + e);
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancelled = true;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    /** A task in the queue. */
    public static final class Task implements BukkitTask {
        private final int id;
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(int id, JavaPlugin plugin, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }
}
