/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

import java.util.HashMap;

/** Slots of item stacks. */
public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    /** Adds copies of the items to free slots, topping up plain stacks of the same type first. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = item.clone();
                    item.setAmount(0);
                } else if (slots[s].getType() == item.getType() && !slots[s].hasItemMeta() && !item.hasItemMeta()) {
                    int moved = Math.min(item.getAmount(), item.getType().getMaxStackSize() - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            if (item.getAmount() > 0) {
                left.put(i, item);
            }
        }
        return left;
    }

    /** The filled slots as text for the console (stand-in helper). */
    public String describe() {
        StringBuilder text = new StringBuilder();
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] != null) {
                text.append("\n  slot ").append(s).append(": ").append(slots[s].describe());
            }
        }
        return text.toString();
    }
}
