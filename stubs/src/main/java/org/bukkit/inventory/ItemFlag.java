/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

/** Parts of an item's tooltip to hide. */
public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ADDITIONAL_TOOLTIP
}
