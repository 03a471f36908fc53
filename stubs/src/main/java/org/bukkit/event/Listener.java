/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.event;

/** A class whose @EventHandler methods receive events. */
public interface Listener {
}
