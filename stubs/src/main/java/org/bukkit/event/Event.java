/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.event;

/** An event; one that implements Cancellable can be cancelled by its handlers. */
public abstract class Event {
    /**
     * Every event keeps this flag here; in Bukkit only Cancellable events have one.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
