/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final Plugin owner; final Runnable task; final long period; long next; boolean cancelled;
    BukkitTask(Plugin owner, Runnable task, long next, long period) { this.owner = owner; this.task = task; this.next = next; this.period = period; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    /**
     * Only sets the flag; Bukkit's cancel goes through the scheduler.
     */
    public void cancel() { cancelled = true; }
}
