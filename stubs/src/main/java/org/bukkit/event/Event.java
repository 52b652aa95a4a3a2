/*
 * Stand-in for the Bukkit API: an event passed to the listeners' handlers. Every stand-in event
 * carries the cancelled flag; the server honours it where the API lets a handler cancel.
 */
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
