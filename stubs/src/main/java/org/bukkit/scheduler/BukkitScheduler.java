/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's ticks: a delay of 0 means the next tick. */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>(); private long tick;
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }
    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        // Throws IllegalStateException where Bukkit throws IllegalPluginAccessException for a
        // disabled plugin.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        BukkitTask scheduled = new BukkitTask(plugin, task, tick + Math.max(1, delay), period); tasks.add(scheduled); return scheduled;
    }
    public void cancelTasks(Plugin plugin) { tasks.stream().filter(t -> t.owner == plugin).forEach(BukkitTask::cancel); }
    /** One tick: every task due runs in the order it was scheduled. */
    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > tick) continue;
            if (task.period > 0) task.next += task.period; else task.cancelled = true;
            try { task.task.run(); }
            catch (RuntimeException error) { task.owner.getLogger().log(Level.WARNING, "Task of " + task.owner.getName() + " threw", error); }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
