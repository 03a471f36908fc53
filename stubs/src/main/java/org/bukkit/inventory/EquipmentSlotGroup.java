/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

/** A group of equipment slots. */
public enum EquipmentSlotGroup {
    MAINHAND
}
