/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

import org.bukkit.Material;

/** A player's 36 slots and the held one. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory() {
        super(36);
    }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldSlot);
        return held != null ? held : new ItemStack(Material.AIR, 0);
    }
}
