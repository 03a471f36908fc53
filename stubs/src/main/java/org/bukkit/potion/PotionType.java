/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.potion;

/** Base potion types. */
public enum PotionType {
    LUCK
}
