/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A chest's state: its 27 slots. */
public class Chest extends BlockState {
    /**
     * Always 27 slots; in Bukkit a double chest's getInventory holds 54.
     */
    private final Inventory inventory = new Inventory(27);

    public Inventory getInventory() {
        return inventory;
    }
}
