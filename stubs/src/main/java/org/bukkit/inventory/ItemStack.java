/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** A stack of items with its meta. */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta, of the kind this material has. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return switch (type) {
            case PLAYER_HEAD -> new SkullMeta();
            case SPLASH_POTION -> new PotionMeta();
            default -> new ItemMeta();
        };
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** The stack as text for the console (stand-in helper). */
    public String describe() {
        return type + " x" + amount + (meta != null ? meta.describe() : "");
    }
}
