/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A dropped item stack. */
public class Item extends Entity {
    private ItemStack stack;

    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack stack) { this.stack = stack; }
    public void setPickupDelay(int ticks) { }

    @Override
    public String describe() {
        return super.describe().replaceFirst(" ITEM", " ITEM " + stack.describe());
    }
}
