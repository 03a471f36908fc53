/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

/** A change to an attribute while an item is worn in a slot. */
public record AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {

    /** How the amount applies. */
    public enum Operation { ADD_NUMBER }

    @Override
    public String toString() {
        return (amount >= 0 ? "+" : "") + amount + " " + slot;
    }
}
