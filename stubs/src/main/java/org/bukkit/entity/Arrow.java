/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** An arrow. */
public class Arrow extends AbstractArrow {
}
