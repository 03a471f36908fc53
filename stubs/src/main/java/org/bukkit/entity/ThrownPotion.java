/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** A thrown splash potion and its item. */
public class ThrownPotion extends Projectile {
    private ItemStack item;

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack item) { this.item = item; }
}
