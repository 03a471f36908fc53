/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.StandInBlockData;

/**
 * Materials. Kind: 'S' solid block, 'P' passable block, 'R' replaceable block, 'I' item only.
 */
public enum Material {
    /**
     * Only the listed materials exist in this stub, so Material.valueOf on any other name throws
     * IllegalArgumentException here, unlike Paper, whose enum defines every game material.
     */
    AIR('R', 64), WATER('R', 64), FIRE('R', 64),
    STONE('S', 64), STONE_BRICKS('S', 64), COBBLESTONE_WALL('S', 64), OAK_FENCE('S', 64), OAK_SLAB('S', 64),
    OAK_PLANKS('S', 64), GLOWSTONE('S', 64), GOLD_BLOCK('S', 64), IRON_BLOCK('S', 64), DIAMOND_BLOCK('S', 64),
    MAGMA_BLOCK('S', 64), IRON_BARS('S', 64), CHEST('S', 64), DROPPER('S', 64), LANTERN('S', 64), CHAIN('S', 64),
    ANCIENT_DEBRIS('S', 64), PLAYER_HEAD('S', 64), PLAYER_WALL_HEAD('S', 64), GLASS('S', 64),
    LADDER('P', 64), DANDELION('P', 64), POPPY('P', 64), BLUE_ORCHID('P', 64), OXEYE_DAISY('P', 64),
    AMETHYST_SHARD('I', 64), APPLE('I', 64), ARROW('I', 64), BONE('I', 64), BOOK('I', 64), BREAD('I', 64),
    COAL('I', 64), DIAMOND('I', 64), EMERALD('I', 64), EXPERIENCE_BOTTLE('I', 64), FEATHER('I', 64),
    GOLDEN_APPLE('I', 64), ENCHANTED_GOLDEN_APPLE('I', 64), GOLD_INGOT('I', 64), GOLD_NUGGET('I', 64),
    GUNPOWDER('I', 64), HONEYCOMB('I', 64), IRON_INGOT('I', 64), LAPIS_LAZULI('I', 64), LEATHER('I', 64),
    NAME_TAG('I', 64), NETHERITE_SCRAP('I', 64), NETHER_STAR('I', 64), RAW_COPPER('I', 64), RAW_IRON('I', 64),
    REDSTONE('I', 64), STRING('I', 64), WHEAT('I', 64), ENDER_PEARL('I', 16), HONEY_BOTTLE('I', 16),
    BOW('I', 1), GOLDEN_SWORD('I', 1), IRON_SWORD('I', 1), SPLASH_POTION('I', 1), ELYTRA('I', 1),
    TOTEM_OF_UNDYING('I', 1), SADDLE('I', 1), IRON_HORSE_ARMOR('I', 1), GOLDEN_HORSE_ARMOR('I', 1),
    DIAMOND_HORSE_ARMOR('I', 1), NETHERITE_HELMET('I', 1), NETHERITE_CHESTPLATE('I', 1),
    NETHERITE_LEGGINGS('I', 1), NETHERITE_BOOTS('I', 1);

    private final char kind;
    private final int maxStackSize;

    Material(char kind, int maxStackSize) {
        this.kind = kind;
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return kind == 'S'; }
    public boolean isBlock() { return kind != 'I'; }
    /** Whether placing a block here replaces this one (stand-in helper for Block.isReplaceable). */
    public boolean isReplaceable() { return kind == 'R'; }
    public int getMaxStackSize() { return maxStackSize; }

    public BlockData createBlockData() {
        return StandInBlockData.of(this);
    }
}
