/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.event;

/** An event whose handlers may stop the game's own part of the action. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
