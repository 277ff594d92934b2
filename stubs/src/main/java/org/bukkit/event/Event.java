/* Stand-in for the Paper server API: a plain replacement, only what DuneTerrain and its tests call. */
package org.bukkit.event;

/** The stand-in keeps the cancel flag on every event; only Cancellable events expose it to handlers. */
public abstract class Event {
    private boolean cancelled;
    public String getEventName() { return getClass().getSimpleName(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
