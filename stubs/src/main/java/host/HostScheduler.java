// Stand-in for the server's scheduler: every task, asynchronous ones too, runs on the main thread on the tick it is due.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Each run method ignores its plugin argument, so tasks from a disabled plugin are still taken,
 * unlike Bukkit, which refuses them with IllegalPluginAccessException.
 */
final class HostScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long due;
        private boolean cancelled;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            due = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private BukkitTask add(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }

    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.due == currentTick) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    Logger.getLogger("Minecraft").log(Level.WARNING, "A scheduled task failed", e);
                }
                if (task.period > 0) task.due += task.period;
                else task.cancelled = true;
            }
            if (task.cancelled) tasks.remove(task);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(task, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(task, 1, 0);
    }
}
