/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import org.bukkit.Material;

/** What a mob wears and holds. */
public class EntityEquipment {
    private final Map<String, ItemStack> worn = new LinkedHashMap<>();

    public void setHelmet(ItemStack item) { worn.put("helmet", item); }
    public void setChestplate(ItemStack item) { worn.put("chestplate", item); }
    public void setLeggings(ItemStack item) { worn.put("leggings", item); }
    public void setBoots(ItemStack item) { worn.put("boots", item); }
    public void setItemInMainHand(ItemStack item) { worn.put("hand", item); }
    /**
     * Ignored here; Bukkit stores the chance the held item drops on death.
     */
    public void setItemInMainHandDropChance(float chance) { }

    /** Boots, leggings, chestplate and helmet; AIR where a slot is empty. */
    public ItemStack[] getArmorContents() {
        return Stream.of("boots", "leggings", "chestplate", "helmet")
                .map(slot -> worn.getOrDefault(slot, new ItemStack(Material.AIR))).toArray(ItemStack[]::new);
    }

    /** The equipment as text for the console (stand-in helper). */
    public String describe() {
        StringBuilder text = new StringBuilder();
        worn.forEach((slot, item) -> text.append(" ").append(slot).append("=").append(item.getType()));
        return text.toString();
    }
}
