/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {

    void cancel();
}
