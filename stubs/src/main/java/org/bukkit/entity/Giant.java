/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** A giant zombie. */
public class Giant extends LivingEntity {
}
