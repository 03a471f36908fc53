/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

/** An RGB colour. */
public record Color(int red, int green, int blue) {
    public static final Color RED = new Color(255, 0, 0);
}
