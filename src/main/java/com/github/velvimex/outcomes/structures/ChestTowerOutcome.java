/*
 * Builds a vertical stack of treasure chests at the given block, one level per timer run. Each
 * level gets a 3x3 gold platform with a glass centre, a chest on top of it filled with random
 * loot, and ladders linking it to the level below. The number of levels comes from the plugin
 * config. A level's place in the stack sets how many items its chest gets and how likely they are
 * to be rare, and high enough levels also get a guaranteed valuable stack. After the last level,
 * particles, a descending flame spiral and sounds mark the top.
 */
package com.github.velvimex.outcomes.structures;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.data.type.Ladder;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Spawns a tower of stacked chests with increasingly better loot toward the top.
 */
public class ChestTowerOutcome extends AbstractOutcome {

    private static final int DEFAULT_WEIGHT = 35;
    private static final int DEFAULT_TOWER_HEIGHT = 5;

    // Loot tables for different tiers
    private static final Material[] COMMON_LOOT = {
        Material.COAL, Material.RAW_IRON, Material.RAW_COPPER, Material.WHEAT,
        Material.BREAD, Material.APPLE, Material.ARROW, Material.STRING,
        Material.BONE, Material.GUNPOWDER, Material.LEATHER, Material.FEATHER
    };

    /**
     * A pool is picked by a roll in fillChestWithLoot, and within a pool each material is equally
     * likely.
     */
    private static final Material[] UNCOMMON_LOOT = {
        Material.IRON_INGOT, Material.GOLD_INGOT, Material.LAPIS_LAZULI,
        Material.REDSTONE, Material.BOOK, Material.EXPERIENCE_BOTTLE,
        Material.GOLDEN_APPLE, Material.NAME_TAG, Material.SADDLE,
        Material.IRON_HORSE_ARMOR, Material.ENDER_PEARL
    };

    /**
     * Rare rolls give at most three of an item, and one for items that do not stack.
     */
    private static final Material[] RARE_LOOT = {
        Material.DIAMOND, Material.EMERALD, Material.ENCHANTED_GOLDEN_APPLE,
        Material.GOLDEN_HORSE_ARMOR, Material.DIAMOND_HORSE_ARMOR,
        Material.TOTEM_OF_UNDYING, Material.ELYTRA, Material.NETHERITE_SCRAP,
        Material.ANCIENT_DEBRIS, Material.NETHER_STAR
    };

    public ChestTowerOutcome(PaperVelviMex plugin) {
        super(plugin, "chest_tower", DEFAULT_WEIGHT, true, false);
    }

    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        // Get block location for placement
        Location base = location.getBlock().getLocation();
        // Falls back to DEFAULT_TOWER_HEIGHT of 5 when the config has no value at this path.
        int towerHeight = plugin.getConfig().getInt("outcomes.structures.chest-tower.tower-height",
            DEFAULT_TOWER_HEIGHT);

        // Play construction effects
        playConstructionEffects(base);

        // Build tower animated (one chest set every 0.75 seconds)
        buildTowerAnimated(base, towerHeight, player);

        // Message
        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("✦ ").color(NamedTextColor.GOLD)
            .append(Component.text("TREASURE TOWER!").color(NamedTextColor.YELLOW).decoration(TextDecoration.BOLD, true)));
        player.sendMessage(Component.text("  A tower of treasure chests has appeared!")
            .color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.text("  Higher chests contain better loot!").color(NamedTextColor.GREEN));
        player.sendMessage(Component.empty());
    }

    private void buildTowerAnimated(@NotNull Location base, int height, @NotNull Player player) {
        World world = base.getWorld();
        if (world == null) {
            return;
        }

        // List of chest locations
        List<Location> chestLocations = new ArrayList<>();
        List<Location> ladderLocations = new ArrayList<>();

        // Calculate all positions
        for (int y = 0; y < height; y++) {
            // Level y sits two blocks above the previous one, with its platform at base + 2y and
            // its chest one block above. For height 5 this puts chests at offsets 1, 3, 5, 7 and
            // 9.
            Location chestLoc = base.clone().add(0, y * 2, 0); // Chests every 2 blocks
            chestLocations.add(chestLoc);

            // Ladder between chests
            if (y > 0) {
                for (int ladderY = (y - 1) * 2 + 1; ladderY < y * 2; ladderY++) {
                    ladderLocations.add(base.clone().add(1, ladderY, 0));
                }
            }
        }

        // Animate tower construction
        new BukkitRunnable() {
            // currentLevel is both the index into chestLocations and the loot tier input, and it
            // rises by one per run.
            int currentLevel = 0;

            @Override
            public void run() {
                // With height 5, the runs at 10, 25, 40, 55 and 70 ticks build levels 0 to 4. The
                // run at 85 ticks plays the completion effects at base + 10, just above the top
                // chest, and stops the timer.
                if (currentLevel >= height) {
                    // Done, final effects
                    playCompletionEffects(base.clone().add(0, height * 2, 0));
                    cancel();
                    return;
                }

                // Place chest at current level
                Location chestLoc = chestLocations.get(currentLevel);

                // Place platform first
                placePlatform(chestLoc, world);

                // Place chest
                placeFilledChest(chestLoc.clone().add(0, 1, 0), world, currentLevel, height);

                // Place ladders up to this level
                if (currentLevel > 0) {
                    // Ladders go one block east of the column at offsets 2L-1 and 2L, so they run
                    // from beside the chest below up to this platform. The one at 2L takes the
                    // place of the platform's east gold block.
                    for (int y = (currentLevel - 1) * 2 + 1; y <= currentLevel * 2; y++) {
                        placeLadder(base.clone().add(1, y, 0), world);
                    }
                }

                // Effects
                playSound(chestLoc, Sound.BLOCK_WOOD_PLACE, 1.0f, 0.8f + (currentLevel * 0.1f));
                playParticles(chestLoc.clone().add(0.5, 1.5, 0.5),
                    Particle.HAPPY_VILLAGER, 10, 0.5, 0.5, 0.5);

                currentLevel++;
            }
        }.runTaskTimer(plugin, 10L, 15L); // Every 0.75 seconds
    }

    /**
     * Solid blocks already in place are kept, so the platform can come out incomplete when it
     * meets terrain.
     */
    private void placePlatform(@NotNull Location center, @NotNull World world) {
        // Place a 3x3 gold block platform
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Location loc = center.clone().add(x, 0, z);
                Block block = loc.getBlock();

                // Only place if air or non-solid; glass in the centre keeps the chest below openable
                if (block.getType().isAir() || !block.getType().isSolid()) {
                    block.setType(x == 0 && z == 0 ? Material.GLASS : Material.GOLD_BLOCK);
                }
            }
        }
    }

    /**
     * Attaches each ladder to the block on its west side, which lies in the chest column. If that
     * block is not solid it is first filled with oak planks so the ladder has support, and facing
     * east turns the ladder away from it.
     */
    private void placeLadder(@NotNull Location location, @NotNull World world) {
        Block block = location.getBlock();

        // Find a block to attach the ladder to
        Block attachedBlock = block.getRelative(-1, 0, 0);
        if (!attachedBlock.getType().isSolid()) {
            // Place a solid block as support
            attachedBlock.setType(Material.OAK_PLANKS);
        }

        // Place ladder
        block.setType(Material.LADDER);

        if (block.getBlockData() instanceof Ladder ladder) {
            ladder.setFacing(BlockFace.EAST);
            block.setBlockData(ladder);
        }
    }

    /**
     * tierProgress maps level 0 to 0 and the top level to 1. For height 5 the levels get 0, 0.25,
     * 0.5, 0.75 and 1, which then drive the item count and rarity in fillChestWithLoot.
     */
    private void placeFilledChest(@NotNull Location location, @NotNull World world, int level, int maxLevel) {
        Block block = location.getBlock();
        block.setType(Material.CHEST);

        if (block.getState() instanceof Chest chest) {
            Inventory inv = chest.getInventory();

            // Calculate tier based on level (higher = better)
            float tierProgress = (float) level / (maxLevel - 1);
            fillChestWithLoot(inv, tierProgress, level);

            chest.update();
        }
    }

    /**
     * Item count grows with tier, from 5 at tier 0 to 15 at tier 1 (5, 7, 10, 12, 15 for a
     * five-level tower). Slots are drawn from 0 to 26 with repeats allowed, so a later item can
     * replace an earlier one and a chest may hold fewer stacks than the count.
     */
    private void fillChestWithLoot(@NotNull Inventory inventory, float tierProgress, int level) {
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Number of items based on tier
        int itemCount = 5 + (int) (tierProgress * 10);

        for (int i = 0; i < itemCount; i++) {
            int slot = random.nextInt(27);

            // Determine loot tier
            float roll = random.nextFloat();
            Material[] lootTable;
            int maxAmount;

            // The rare chance is 0.1 + 0.2p and the uncommon band reaches up to 0.4 + 0.2p. At
            // tier 0 the split is 10/30/60 percent and at tier 1 it is 30/30/40.
            if (roll < 0.1f + (tierProgress * 0.2f)) {
                lootTable = RARE_LOOT;
                maxAmount = 3;
            } else if (roll < 0.4f + (tierProgress * 0.2f)) {
                lootTable = UNCOMMON_LOOT;
                maxAmount = 8;
            } else {
                lootTable = COMMON_LOOT;
                maxAmount = 16;
            }

            // Select item
            Material material = lootTable[random.nextInt(lootTable.length)];
            // The bounds give 1 through maxAmount inclusive, so at most 3, 8 or 16 depending on
            // the pool.
            int amount = random.nextInt(1, maxAmount + 1);

            // Don't exceed stack size
            if (material.getMaxStackSize() == 1) {
                amount = 1;
            }

            ItemStack item = new ItemStack(material, amount);

            // Enchanted golden apples are limited to one
            if (material == Material.ENCHANTED_GOLDEN_APPLE) {
                item.setAmount(1);
            }

            inventory.setItem(slot, item);
        }

        // Bonus: Top tier has guaranteed good items
        if (tierProgress >= 0.8f) {
            // With five levels only the top one, at 1.0, reaches the 0.8 threshold, since 0.75
            // does not. The stack holds 3 to 7 items and goes in slot 13, the centre of the
            // 27-slot grid, replacing any random item there.
            Material[] guaranteedRare = {Material.DIAMOND, Material.EMERALD, Material.NETHERITE_SCRAP};
            ItemStack guaranteed = new ItemStack(
                guaranteedRare[random.nextInt(guaranteedRare.length)],
                random.nextInt(3, 8));
            inventory.setItem(13, guaranteed); // Middle slot
        }
    }

    /**
     * Sounds and the cloud of particles at the base are each guarded by the plugin's own switch.
     */
    private void playConstructionEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        if (plugin.isSoundsEnabled()) {
            world.playSound(location, Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
            world.playSound(location, Sound.ENTITY_VILLAGER_WORK_TOOLSMITH, 1.0f, 1.0f);
        }

        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.CLOUD, location.clone().add(0.5, 0.5, 0.5), 20, 0.5, 0.5, 0.5, 0.02);
        }
    }

    /**
     * Plays a burst at the top and starts a short spiral timer, but only when particles are
     * enabled. The two sounds follow under their own switch.
     */
    private void playCompletionEffects(@NotNull Location top) {
        World world = top.getWorld();
        if (world == null) {
            return;
        }

        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, top, 50, 0.5, 0.5, 0.5, 0.3);
            world.spawnParticle(Particle.END_ROD, top, 30, 0.3, 0.3, 0.3, 0.1);

            // Spiral effect
            new BukkitRunnable() {
                double angle = 0;
                int ticks = 0;

                @Override
                public void run() {
                    // ticks++ tests the old value, so the spiral spawns on 41 runs before it
                    // cancels.
                    if (ticks++ > 40) {
                        cancel();
                        return;
                    }

                    // A radius of 1.5 and a step of pi/8 make one full turn every 16 ticks, while
                    // the height drops 0.2 per tick and ends about 8.2 blocks below the top.
                    double x = Math.cos(angle) * 1.5;
                    double z = Math.sin(angle) * 1.5;
                    Location particleLoc = top.clone().add(x, -ticks * 0.2, z);

                    world.spawnParticle(Particle.FLAME, particleLoc, 2, 0.1, 0.1, 0.1, 0.0);
                    angle += Math.PI / 8;
                }
            }.runTaskTimer(plugin, 0L, 1L);
        }

        if (plugin.isSoundsEnabled()) {
            world.playSound(top, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
            world.playSound(top, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        }
    }

    @Override
    public @NotNull String getDisplayName() {
        return "Treasure Tower";
    }

    @Override
    public int getLuckModifier() {
        // A positive luck modifier, the opposite sign to the cage trap's -60.
        return 40;
    }
}
