package com.github.velvimex.managers;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.github.velvimex.PaperVelviMex;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;
import org.jetbrains.annotations.NotNull;

/**
 * Manages Lucky Block items, crafting recipes, and special tools.
 *
 * <p>This manager handles:</p>
 * <ul>
 *   <li>Lucky Block item creation with texture and lore</li>
 *   <li>PDC tagging for reliable item identification</li>
 *   <li>Crafting recipe registration</li>
 *   <li>Lucky Sword, Bow, and Splash Potion creation</li>
 * </ul>
 *
 * <p>All special items use Persistent Data Container (PDC) for identification.</p>
 */
public class LuckyBlockManager {

    private final PaperVelviMex plugin;

    // === PDC Keys for Item Identification ===
    public final NamespacedKey LUCKY_BLOCK_KEY;
    public final NamespacedKey LUCK_LEVEL_KEY;
    public final NamespacedKey LUCKY_SWORD_KEY;
    public final NamespacedKey LUCKY_BOW_KEY;
    public final NamespacedKey LUCKY_POTION_KEY;
    private final NamespacedKey LUCKY_BLOCK_RECIPE;

    // === Lucky Block Texture (Base64) ===
    private static final String LUCKY_BLOCK_TEXTURE =
            "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2FiMmM1NTZkMTU3NTY0NjdhNGVmMTE0YzY4YjVhYWFkY2Q0NjM2NTc4ZGM3MmFjZDhkMWU4YzRkM2Q5ZGQ5OCJ9fX0=";

    /**
     * Creates a new LuckyBlockManager instance.
     *
     * @param plugin The plugin instance for namespaced keys and logging
     */
    public LuckyBlockManager(PaperVelviMex plugin) {
        this.plugin = plugin;

        // Initialize PDC keys
        this.LUCKY_BLOCK_KEY = new NamespacedKey(plugin, "lucky_block");
        // These key strings are written into every item created here. Renaming one means items
        // made earlier no longer pass the matching is-check or luck lookup.
        this.LUCK_LEVEL_KEY = new NamespacedKey(plugin, "luck_level");
        this.LUCKY_SWORD_KEY = new NamespacedKey(plugin, "lucky_sword");
        this.LUCKY_BOW_KEY = new NamespacedKey(plugin, "lucky_bow");
        this.LUCKY_POTION_KEY = new NamespacedKey(plugin, "lucky_potion");
        this.LUCKY_BLOCK_RECIPE = new NamespacedKey(plugin, "lucky_block_recipe");
    }

    // === Lucky Block Item Creation ===

    /**
     * Creates a Lucky Block item with the given luck level.
     *
     * @param luckLevel Luck value from -100 to +100
     * @return The Lucky Block ItemStack
     */
    @NotNull
    public ItemStack createLuckyBlock(int luckLevel) {
        // The is-checks below test the material before the data tag. Changing the material here
        // requires the same change in isLuckyBlock.
        ItemStack luckyBlock = new ItemStack(Material.PLAYER_HEAD, 1);
        SkullMeta meta = (SkullMeta) luckyBlock.getItemMeta();

        // A null meta returns a bare head with no name or data tag, so isLuckyBlock rejects it.
        if (meta == null) {
            plugin.getLogger().warning("Failed to get SkullMeta for Lucky Block!");
            return luckyBlock;
        }

        // Apply custom texture
        applyCustomTexture(meta);

        // Set display name
        meta.displayName(Component.text("Lucky Block")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        // Build lore with luck indicator
        List<Component> lore = buildLuckyBlockLore(luckLevel);
        meta.lore(lore);

        // Store data in PDC
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Only the presence of this flag is tested, with has(). The stored true value is never
        // read.
        pdc.set(LUCKY_BLOCK_KEY, PersistentDataType.BOOLEAN, true);
        // Stored as given, with no clamping. Values outside -100..+100 round-trip unchanged
        // through getLuckLevel.
        pdc.set(LUCK_LEVEL_KEY, PersistentDataType.INTEGER, luckLevel);

        // Edits to the meta take effect on the stack only once it is written back here.
        luckyBlock.setItemMeta(meta);
        return luckyBlock;
    }

    /**
     * Applies custom Lucky Block texture to a SkullMeta.
     *
     * @param meta The SkullMeta to apply texture to
     */
    private void applyCustomTexture(SkullMeta meta) {
        try {
            // Each call gets a fresh random UUID, so heads from separate calls carry different
            // profiles. The recipe result is built once, so crafted blocks all share one profile.
            PlayerProfile profile = Bukkit.createProfile(UUID.randomUUID());
            profile.setProperty(new ProfileProperty("textures", LUCKY_BLOCK_TEXTURE));
            meta.setPlayerProfile(profile);
        } catch (Exception e) {
            // On failure the head keeps its name, lore and data tag, so it is still identified as
            // a Lucky Block, just without the custom skin.
            plugin.getLogger().warning("Failed to apply Lucky Block texture: " + e.getMessage());
        }
    }

    /**
     * Builds the lore for a Lucky Block item.
     *
     * @param luckLevel The luck level to display
     * @return List of Components for the lore
     */
    @NotNull
    private List<Component> buildLuckyBlockLore(int luckLevel) {
        List<Component> lore = new ArrayList<>();
        // The same color is used for the luck number, the bar and the flavor line.
        NamedTextColor luckColor = getLuckColor(luckLevel);

        // Blank line
        lore.add(Component.empty());

        // Luck level indicator
        lore.add(Component.text("Luck: ")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(formatLuck(luckLevel))
                        .color(luckColor)
                        .decoration(TextDecoration.BOLD, true)
                        .decoration(TextDecoration.ITALIC, false)));

        // Visual luck bar
        lore.add(buildLuckBar(luckLevel));

        // Blank line
        lore.add(Component.empty());

        // Flavor text based on luck
        String description = getLuckDescription(luckLevel);
        lore.add(Component.text(description)
                .color(luckColor)
                .decoration(TextDecoration.ITALIC, true));

        // Blank line
        lore.add(Component.empty());

        // Instructions
        lore.add(Component.text("Break to reveal your fate!")
                .color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false));

        // Order: blank, luck value, bar, blank, description, blank, instruction.
        return lore;
    }

    /**
     * Builds a visual luck bar using block characters.
     *
     * @param luckLevel The luck level (-100 to +100)
     * @return Component showing luck as a progress bar
     */
    @NotNull
    private Component buildLuckBar(int luckLevel) {
        // Normalize to 0-20 range for bar length
        int normalized = (luckLevel + 100) / 10; // -100 -> 0, +100 -> 20

        // Integer division truncates toward zero. -100 gives 0 filled cells, -95 gives 0, 0 gives
        // 10, 55 gives 15 and +100 gives 20.
        StringBuilder bar = new StringBuilder();
        // The width is fixed at 20. Above +100 the bar just stays full. Below -100 the value goes
        // negative and the bar stays empty.
        for (int i = 0; i < 20; i++) {
            if (i < normalized) {
                bar.append("█");
            } else {
                bar.append("░");
            }
        }

        return Component.text("[")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(bar.toString())
                        .color(getLuckColor(luckLevel)))
                .append(Component.text("]")
                        .color(NamedTextColor.DARK_GRAY));
    }

    // === Special Item Creation ===

    /**
     * Creates a Lucky Sword.
     *
     * <p>Golden sword with +5 attack damage, -2.4 attack speed and Unbreaking V.
     * The lore advertises a 5% chance for one of three effects:
     * <ul>
     *   <li>Arrow Stream - Fires 5 arrows</li>
     *   <li>Vampirism - Heals 3 hearts</li>
     *   <li>Blindness - Blinds the enemy</li>
     * </ul>
     *
     * @return The Lucky Sword ItemStack
     */
    @NotNull
    public ItemStack createLuckySword() {
        ItemStack sword = new ItemStack(Material.GOLDEN_SWORD, 1);
        ItemMeta meta = sword.getItemMeta();

        // A null meta returns a plain golden sword with no tag, so isLuckySword rejects it.
        if (meta == null) return sword;

        // Display name
        meta.displayName(Component.text("✦ Lucky Sword ✦")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        // Lore
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(Component.text("A blade blessed by fortune itself!")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
        lore.add(Component.empty());
        // Player base attack damage is 1. Once the meta carries its own modifiers the vanilla
        // sword defaults no longer apply, so the +5 below gives the 6 shown here. The -2.4 speed
        // modifier likewise leaves 4.0 - 2.4 = 1.6 attacks per second.
        lore.add(Component.text("⚔ Attack Damage: ")
                .color(NamedTextColor.DARK_GREEN)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("6")
                        .color(NamedTextColor.GREEN)));
        lore.add(Component.empty());
        // The 5% chance and the effects listed below are display text only. Nothing in this class
        // applies them.
        lore.add(Component.text("Random Effects (5% chance):")
                .color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        lore.add(Component.text(" ➤ ")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Arrow Stream")
                        .color(NamedTextColor.WHITE))
                .append(Component.text(" - Fires 5 arrows")
                        .color(NamedTextColor.GRAY)));
        lore.add(Component.text(" ➤ ")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Vampirism")
                        .color(NamedTextColor.RED))
                .append(Component.text(" - Heal 3 hearts")
                        .color(NamedTextColor.GRAY)));
        lore.add(Component.text(" ➤ ")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Blindness")
                        .color(NamedTextColor.DARK_PURPLE))
                .append(Component.text(" - Blind the enemy")
                        .color(NamedTextColor.GRAY)));

        meta.lore(lore);

        // Unbreaking V, hidden from the tooltip
        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        // The `true` passed to addEnchant lifts the level cap, which allows Unbreaking V above the
        // vanilla maximum. This flag hides the level, but the enchantment glint still shows.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

        // Modify attack damage attribute
        meta.addAttributeModifier(Attribute.GENERIC_ATTACK_DAMAGE,
                new AttributeModifier(new NamespacedKey(plugin, "lucky_sword_damage"), 5.0,
                        AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND));

        // Add attack speed modifier
        meta.addAttributeModifier(Attribute.GENERIC_ATTACK_SPEED,
                new AttributeModifier(new NamespacedKey(plugin, "lucky_sword_speed"), -2.4,
                        AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND));

        // Store PDC identifier
        meta.getPersistentDataContainer().set(LUCKY_SWORD_KEY, PersistentDataType.BOOLEAN, true);

        // The data tag is written before the meta is set back. Reordering these would drop the
        // identifier.
        sword.setItemMeta(meta);
        return sword;
    }

    /**
     * Creates a Lucky Bow.
     *
     * <p>Base stats: Infinity, Unbreaking V and Power III.
     * The lore advertises a 10% chance for one of three effects:
     * <ul>
     *   <li>Explosive - Arrow becomes TNT</li>
     *   <li>Molten - Arrow becomes lava</li>
     *   <li>Meteorite - Launches a fireball</li>
     * </ul>
     *
     * @return The Lucky Bow ItemStack
     */
    @NotNull
    public ItemStack createLuckyBow() {
        ItemStack bow = new ItemStack(Material.BOW, 1);
        ItemMeta meta = bow.getItemMeta();

        // A null meta returns a plain bow with no tag, so isLuckyBow rejects it.
        if (meta == null) return bow;

        // Display name
        meta.displayName(Component.text("✦ Lucky Bow ✦")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        // Lore
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(Component.text("A bow infused with chaotic energy!")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
        lore.add(Component.empty());
        // The 10% chance and the effects below are lore only. This class does not trigger them.
        lore.add(Component.text("Random Effects (10% chance):")
                .color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        lore.add(Component.text(" ➤ ")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Explosive")
                        .color(NamedTextColor.RED))
                .append(Component.text(" - Arrow becomes TNT")
                        .color(NamedTextColor.GRAY)));
        lore.add(Component.text(" ➤ ")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Molten")
                        .color(NamedTextColor.GOLD))
                .append(Component.text(" - Arrow becomes lava")
                        .color(NamedTextColor.GRAY)));
        lore.add(Component.text(" ➤ ")
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text("Meteorite")
                        .color(NamedTextColor.DARK_RED))
                .append(Component.text(" - Launches fireball")
                        .color(NamedTextColor.GRAY)));
        lore.add(Component.empty());
        lore.add(Component.text("∞ Infinity")
                .color(NamedTextColor.LIGHT_PURPLE)
                .decoration(TextDecoration.ITALIC, false));

        meta.lore(lore);

        // Enchantments - Infinity allows shooting without consuming arrows
        meta.addEnchant(Enchantment.INFINITY, 1, true);
        // Unbreaking V and Power III rely on the `true` argument to bypass the level cap.
        meta.addEnchant(Enchantment.UNBREAKING, 5, true);
        meta.addEnchant(Enchantment.POWER, 3, true); // Enhanced damage

        // Store PDC identifier
        meta.getPersistentDataContainer().set(LUCKY_BOW_KEY, PersistentDataType.BOOLEAN, true);

        bow.setItemMeta(meta);
        return bow;
    }

    /**
     * Creates a Lucky Splash Potion.
     *
     * <p>The lore describes a random Lucky Block outcome at the impact location.</p>
     *
     * @return The Lucky Potion ItemStack
     */
    @NotNull
    public ItemStack createLuckyPotion() {
        ItemStack potion = new ItemStack(Material.SPLASH_POTION, 1);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();

        // A null meta returns an ordinary splash potion with no tag, so isLuckyPotion rejects it.
        if (meta == null) return potion;

        // Set potion type to Luck (visual effect)
        meta.setBasePotionType(PotionType.LUCK);

        // Display name
        meta.displayName(Component.text("✦ Lucky Potion ✦")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));

        // Lore
        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(Component.text("A potion of pure, concentrated luck!")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
        lore.add(Component.empty());
        lore.add(Component.text("⚗ Effect:")
                .color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
        lore.add(Component.text("  Triggers a random Lucky Block")
                .color(NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.text("  outcome at the impact location!")
                .color(NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false));
        lore.add(Component.empty());
        lore.add(Component.text("Throw wisely...")
                .color(NamedTextColor.LIGHT_PURPLE)
                .decoration(TextDecoration.ITALIC, true));

        // Nothing in this class implements the impact outcome described in the lore.
        meta.lore(lore);

        // Add an enchantment and hide enchantments and potion effects from the tooltip
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        // Unbreaking has no use on a potion. With enchantments hidden, only its glint remains
        // visible.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);

        // Store PDC identifier
        meta.getPersistentDataContainer().set(LUCKY_POTION_KEY, PersistentDataType.BOOLEAN, true);

        potion.setItemMeta(meta);
        return potion;
    }

    // === Crafting Recipe Registration ===

    /**
     * Registers all crafting recipes for the plugin.
     *
     * <p>Lucky Block Recipe:
     * <pre>
     * [ G ] [ G ] [ G ]
     * [ G ] [ D ] [ G ]
     * [ G ] [ G ] [ G ]
     * </pre>
     * G = Gold Ingot, D = Dropper</p>
     */
    public void registerRecipes() {
        // Create shaped recipe
        ShapedRecipe recipe = new ShapedRecipe(LUCKY_BLOCK_RECIPE, createLuckyBlock(0));

        // Every character in the shape must have an ingredient set below.
        recipe.shape("GGG", "GDG", "GGG");
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('D', Material.DROPPER);

        // The result is a single luck 0 stack built at registration. Every crafted Lucky Block
        // therefore has luck 0 and the same profile.
        Bukkit.addRecipe(recipe);
        plugin.getLogger().info("Registered Lucky Block crafting recipe!");
    }

    /**
     * Removes all registered recipes from the plugin.
     */
    public void unregisterRecipes() {
        // Returns false when the key is not registered, for example when called before
        // registerRecipes. In that case nothing is logged.
        boolean removed = Bukkit.removeRecipe(LUCKY_BLOCK_RECIPE);
        if (removed) {
            plugin.getLogger().info("Unregistered Lucky Block crafting recipe!");
        }
    }

    // === Item Identification Helpers ===

    /**
     * Checks if an ItemStack is a Lucky Block.
     *
     * @param item The item to check
     * @return true if it's a Lucky Block
     */
    public boolean isLuckyBlock(ItemStack item) {
        // Checking the material first means a tagged item of any other type is not a Lucky Block.
        if (item == null || item.getType() != Material.PLAYER_HEAD) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        return meta.getPersistentDataContainer().has(LUCKY_BLOCK_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * Gets the luck level from a Lucky Block item.
     *
     * @param item The Lucky Block ItemStack
     * @return Luck level (-100 to +100), or 0 if not found
     */
    public int getLuckLevel(ItemStack item) {
        // A non-Lucky-Block item returns 0, the same as a neutral block. Callers cannot tell the
        // two apart from this value.
        if (!isLuckyBlock(item)) return 0;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return 0;
        Integer luck = meta.getPersistentDataContainer().get(LUCK_LEVEL_KEY, PersistentDataType.INTEGER);
        // A tagged block missing its level key also reads as 0.
        return luck != null ? luck : 0;
    }

    /**
     * Checks if an ItemStack is a Lucky Sword.
     *
     * @param item The item to check
     * @return true if it's a Lucky Sword
     */
    public boolean isLuckySword(ItemStack item) {
        // As with isLuckyBlock, both the material and the tag must match.
        if (item == null || item.getType() != Material.GOLDEN_SWORD) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(LUCKY_SWORD_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * Checks if an ItemStack is a Lucky Bow.
     *
     * @param item The item to check
     * @return true if it's a Lucky Bow
     */
    public boolean isLuckyBow(ItemStack item) {
        if (item == null || item.getType() != Material.BOW) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(LUCKY_BOW_KEY, PersistentDataType.BOOLEAN);
    }

    /**
     * Checks if an ItemStack is a Lucky Potion.
     *
     * @param item The item to check
     * @return true if it's a Lucky Potion
     */
    public boolean isLuckyPotion(ItemStack item) {
        if (item == null || item.getType() != Material.SPLASH_POTION) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(LUCKY_POTION_KEY, PersistentDataType.BOOLEAN);
    }

    // === Visual Helpers ===

    /**
     * Gets a color based on luck level.
     *
     * @param luck The luck level (-100 to +100)
     * @return NamedTextColor representing the luck level
     */
    @NotNull
    private NamedTextColor getLuckColor(int luck) {
        // These thresholds match getLuckDescription. Changing a boundary in one without the other
        // desynchronizes color and text.
        if (luck >= 75) return NamedTextColor.DARK_GREEN;        // Excellent luck (+75 to +100)
        if (luck >= 50) return NamedTextColor.GREEN;             // Great luck (+50 to +74)
        if (luck >= 25) return NamedTextColor.YELLOW;            // Good luck (+25 to +49)
        if (luck >= 0) return NamedTextColor.WHITE;              // Neutral luck (0 to +24)
        if (luck >= -25) return NamedTextColor.GOLD;             // Bad luck (-25 to -1)
        if (luck >= -50) return NamedTextColor.RED;              // Terrible luck (-50 to -26)
        return NamedTextColor.DARK_RED;                          // Cursed (-100 to -51)
    }

    /**
     * Gets a flavor description based on luck level.
     *
     * @param luck The luck level (-100 to +100)
     * @return Flavor text description
     */
    @NotNull
    private String getLuckDescription(int luck) {
        // Same boundaries as getLuckColor: 75, 50, 25, 0, -25, -50.
        if (luck >= 75) return "Fortune favors you greatly!";
        if (luck >= 50) return "The odds are in your favor.";
        if (luck >= 25) return "Feeling a bit lucky...";
        if (luck >= 0) return "Balanced between fortune and fate.";
        if (luck >= -25) return "Tread carefully...";
        if (luck >= -50) return "Misfortune looms ahead.";
        return "Cursed by terrible luck!";
    }

    /**
     * Formats luck value with +/- prefix.
     *
     * @param luck The luck level
     * @return Formatted string (e.g., "+75" or "-25")
     */
    @NotNull
    private String formatLuck(int luck) {
        // Zero is shown without a sign, and negatives already carry their own minus: 0 gives "0",
        // 12 gives "+12", -30 gives "-30".
        if (luck > 0) return "+" + luck;
        return String.valueOf(luck);
    }
}
