/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore, enchantments, flags, attribute modifiers and data. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Attribute, List<AttributeModifier>> modifiers = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component name) { displayName = name; }
    public void lore(List<Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * Ignores ignoreLevelRestriction and stores any level, where Bukkit refuses an out-of-range
     * level when it is false; also gives true only for an absent enchantment, where Bukkit also
     * counts a changed level.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.computeIfAbsent(attribute, a -> new ArrayList<>()).add(modifier);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            copy.modifiers = new LinkedHashMap<>(modifiers);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The meta as text for the console (stand-in helper). */
    public String describe() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return (displayName != null ? " \"" + plain.serialize(displayName) + "\"" : "")
                + (lore != null ? " lore=" + lore.stream().map(plain::serialize).collect(Collectors.toList()) : "")
                + (enchants.isEmpty() ? "" : " enchants=" + enchants)
                + (modifiers.isEmpty() ? "" : " attributes=" + modifiers) + (data.toString().equals("{}") ? "" : " data=" + data);
    }
}
