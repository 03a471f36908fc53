/*
 * Builds a small decorated well around the block at the given location, then runs a timed fountain
 * above its centre. The fountain throws gold nuggets, occasional special items and a final batch
 * of gold ingots. execute builds the structure, plays effects and messages the player, then starts
 * startGoldFountain's timer. The timer drops one nugget every 3 ticks until the configured count
 * is reached, then hands off to spawnBonusItems, which schedules five ingots and a closing
 * message. Most blocks go through setBlockIfAir, so solid blocks already there are kept. The two
 * exceptions are the water at the centre and the glowstone swap in the roof.
 */
package com.github.velvimex.outcomes.special;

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
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a wishing well structure and spawns gold nuggets falling like a fountain.
 */
public class WishingWellOutcome extends AbstractOutcome {
    
    /**
     * Weight passed to the superclass constructor with the id and two flags; its use is decided
     * outside this class.
     */
    private static final int DEFAULT_WEIGHT = 25;
    /**
     * Used when the config has no outcomes.special.wishing-well.nugget-count entry.
     */
    private static final int DEFAULT_NUGGET_COUNT = 20;
    
    public WishingWellOutcome(@NotNull PaperVelviMex plugin) {
        super(plugin, "wishing_well", DEFAULT_WEIGHT, true, false);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        // getBlock().getLocation() snaps the position to the block's integer corner, so every
        // structure offset lands on a whole block.
        Location base = location.getBlock().getLocation();
        
        // Build the wishing well structure
        buildWishingWell(base, world);
        
        // Play construction effects
        playConstructionEffects(base);
        
        // Notify player
        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("✦ ")
                .color(NamedTextColor.AQUA)
                .append(Component.text("WISHING WELL!")
                        .color(NamedTextColor.GOLD)
                        .decoration(TextDecoration.BOLD, true)));
        player.sendMessage(Component.text("  A magical wishing well has appeared!")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.text("  Gold nuggets are raining from within!")
                .color(NamedTextColor.YELLOW));
        player.sendMessage(Component.empty());
        
        // Start the gold nugget fountain
        startGoldFountain(base.clone().add(0.5, 1.5, 0.5), player);
    }
    
    /**
     * Relative to base, the layout is: a 3x3 stone-brick floor one block down, and cobblestone
     * walls at y 0 to 1 on the corners and y 0 on the sides. Above those are fences at y 2 to 3 on
     * the corners and a slab roof at y 4 with glowstone in its middle. Water sits at base, with a
     * chain and lantern above it and flowers two blocks out on each axis. Order matters because
     * the roof slab must be placed before the glowstone check.
     */
    private void buildWishingWell(@NotNull Location base, @NotNull World world) {
        // Build a 3x3 well structure
        
        // Base layer
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Location loc = base.clone().add(x, -1, z);
                setBlockIfAir(loc, Material.STONE_BRICKS);
            }
        }
        
        // Walls (outer ring)
        Material wallMaterial = Material.COBBLESTONE_WALL;
        // The same corner list is reused below for the fence roof supports.
        int[][] corners = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
        
        // Corner pillars (2 high)
        for (int[] corner : corners) {
            for (int y = 0; y <= 1; y++) {
                Location loc = base.clone().add(corner[0], y, corner[1]);
                setBlockIfAir(loc, wallMaterial);
            }
        }
        
        // Side walls
        int[][] sides = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int[] side : sides) {
            Location loc = base.clone().add(side[0], 0, side[1]);
            setBlockIfAir(loc, wallMaterial);
        }
        
        // Roof supports
        for (int[] corner : corners) {
            for (int y = 2; y <= 3; y++) {
                Location loc = base.clone().add(corner[0], y, corner[1]);
                setBlockIfAir(loc, Material.OAK_FENCE);
            }
        }
        
        // Roof
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                Location loc = base.clone().add(x, 4, z);
                setBlockIfAir(loc, Material.OAK_SLAB);
            }
        }
        
        // Center light source replaces the roof slab placed above
        Location topCenter = base.clone().add(0, 4, 0);
        // The swap happens only if the centre roof block is an oak slab. That is true if
        // setBlockIfAir placed one or one was already there; a solid block already in that spot
        // stays.
        if (topCenter.getBlock().getType() == Material.OAK_SLAB) {
            topCenter.getBlock().setType(Material.GLOWSTONE);
        }
        
        // Water feature at center
        Location waterLoc = base.clone().add(0, 0, 0);
        // Unlike the other placements, this replaces whatever block is at base, with no air check.
        waterLoc.getBlock().setType(Material.WATER);
        
        // Add decorative elements
        // Chain for lantern
        Location chainLoc = base.clone().add(0, 3, 0);
        setBlockIfAir(chainLoc, Material.CHAIN);
        Location lanternLoc = base.clone().add(0, 2, 0);
        // The chain at y 3 and the lantern at y 2 stand in the open column above the water and
        // below the roof.
        setBlockIfAir(lanternLoc, Material.LANTERN);
        
        // Some flowers around
        Material[] flowers = {Material.DANDELION, Material.POPPY, Material.BLUE_ORCHID, Material.OXEYE_DAISY};
        int[][] flowerPositions = {{-2, 0}, {2, 0}, {0, -2}, {0, 2}};
        // flowers and flowerPositions both have four entries, so i % flowers.length equals i; the
        // modulo matters only if more positions are added.
        for (int i = 0; i < flowerPositions.length; i++) {
            Location flowerLoc = base.clone().add(flowerPositions[i][0], 0, flowerPositions[i][1]);
            // Only place flowers if there's solid ground
            Block below = flowerLoc.clone().add(0, -1, 0).getBlock();
            // This needs true air, which is stricter than setBlockIfAir, plus a solid block
            // underneath.
            if (below.getType().isSolid() && flowerLoc.getBlock().getType().isAir()) {
                flowerLoc.getBlock().setType(flowers[i % flowers.length]);
            }
        }
    }
    
    /**
     * Besides air, any block the server marks as replaceable is overwritten; other blocks are left
     * as they are.
     */
    private void setBlockIfAir(@NotNull Location location, @NotNull Material material) {
        Block block = location.getBlock();
        if (block.getType().isAir() || block.isReplaceable()) {
            block.setType(material);
        }
    }
    
    /**
     * The timer first runs after 20 ticks, then every 3 ticks, and drops one nugget on each run
     * until spawned reaches nuggetCount. A special item follows when spawned is a positive
     * multiple of 5. With the default 20, that happens on runs 6, 11 and 16 (spawned 5, 10, 15).
     * Run 21 then calls spawnBonusItems and cancels, 60 ticks after the first run. A count of 0 or
     * less goes straight to the bonus on the first run.
     */
    private void startGoldFountain(@NotNull Location center, @NotNull Player player) {
        World world = center.getWorld();
        if (world == null) return;
        
        int nuggetCount = plugin.getConfig().getInt("outcomes.special.wishing-well.nugget-count", DEFAULT_NUGGET_COUNT);
        
        new BukkitRunnable() {
            int spawned = 0;
            // Receives each nugget entity dropped by spawnFountainNugget.
            final List<Item> spawnedItems = new ArrayList<>();
            
            @Override
            public void run() {
                if (spawned >= nuggetCount) {
                    // After spawning all nuggets, give bonus items
                    spawnBonusItems(center);
                    cancel();
                    return;
                }
                
                // Spawn one nugget with a random velocity
                spawnFountainNugget(center, world, spawnedItems);
                
                // Occasionally spawn special items
                if (spawned > 0 && spawned % 5 == 0) {
                    spawnSpecialItem(center, world);
                }
                
                // Particle fountain effect
                playFountainParticles(center);
                
                spawned++;
            }
        }.runTaskTimer(plugin, 20L, 3L); // Start after 1 second, spawn every 3 ticks
    }
    
    /**
     * Throws the nugget at a random horizontal angle with a horizontal speed of 0.3 to 0.5 and an
     * upward speed of 0.5 to 0.8. For example, angle 0 with both speed draws at 0.5 gives a
     * velocity of (0.4, 0.65, 0). The pickup-sound pitch ranges from 1.5 up to but not including
     * 2.0.
     */
    private void spawnFountainNugget(@NotNull Location center, @NotNull World world, 
                                      @NotNull List<Item> itemList) {
        ItemStack nugget = new ItemStack(Material.GOLD_NUGGET);
        ItemMeta meta = nugget.getItemMeta();
        if (meta != null) {
            // Italic is turned off explicitly because custom item names show in italics by
            // default.
            meta.displayName(Component.text("Wishing Gold")
                    .color(NamedTextColor.GOLD)
                    .decoration(TextDecoration.ITALIC, false));
            nugget.setItemMeta(meta);
        }
        
        Item item = world.dropItem(center, nugget);
        
        // Random fountain velocity
        double angle = ThreadLocalRandom.current().nextDouble() * Math.PI * 2;
        double speed = 0.3 + ThreadLocalRandom.current().nextDouble() * 0.2;
        double upSpeed = 0.5 + ThreadLocalRandom.current().nextDouble() * 0.3;
        
        Vector velocity = new Vector(
                Math.cos(angle) * speed,
                upSpeed,
                Math.sin(angle) * speed
        );
        item.setVelocity(velocity);
        item.setGlowing(true);
        
        itemList.add(item);
        
        // Sound
        playSound(center, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.5f + ThreadLocalRandom.current().nextFloat() * 0.5f);
    }
    
    /**
     * Picks one of the five materials uniformly. Each horizontal velocity component falls in -0.25
     * to 0.25, and the upward part is fixed at 0.6.
     */
    private void spawnSpecialItem(@NotNull Location center, @NotNull World world) {
        Material[] specialItems = {
                Material.GOLD_INGOT,
                Material.EMERALD,
                Material.DIAMOND,
                Material.LAPIS_LAZULI,
                Material.AMETHYST_SHARD
        };
        
        Material chosen = specialItems[ThreadLocalRandom.current().nextInt(specialItems.length)];
        ItemStack item = new ItemStack(chosen);
        Item dropped = world.dropItem(center, item);
        
        Vector velocity = new Vector(
                (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.5,
                0.6,
                (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.5
        );
        dropped.setVelocity(velocity);
        dropped.setGlowing(true);
        
        playSound(center, Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.5f);
        playParticles(center, Particle.TOTEM_OF_UNDYING, 10, 0.3, 0.3, 0.3);
    }
    
    /**
     * Schedules the five ingots at delays of 0, 3, 6, 9 and 12 ticks. Each is thrown with
     * horizontal components in -0.3 to 0.3 and an upward speed of 0.8. The closing sound,
     * particles and message follow at 20 ticks, after the last ingot.
     */
    private void spawnBonusItems(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null) return;
        
        // Spawn a few gold ingots as extra reward after the fountain effect
        for (int i = 0; i < 5; i++) {
            runDelayed(() -> {
                ItemStack ingot = new ItemStack(Material.GOLD_INGOT);
                Item item = world.dropItem(center, ingot);
                Vector velocity = new Vector(
                        (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.6,
                        0.8,
                        (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.6
                );
                item.setVelocity(velocity);
                item.setGlowing(true);
            }, i * 3L);
        }
        
        // Final sound effect
        runDelayed(() -> {
            playSound(center, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
            playParticles(center, Particle.TOTEM_OF_UNDYING, 50, 1, 1, 1);
            
            // Notify nearby players
            for (Player nearby : center.getNearbyPlayers(20)) {
                // Goes to every player within 20 blocks of the centre at that moment, not only the
                // player who triggered the outcome.
                nearby.sendMessage(Component.text("✦ The wishing well's magic fades...")
                        .color(NamedTextColor.GRAY)
                        .decoration(TextDecoration.ITALIC, true));
            }
        }, 20L);
    }
    
    /**
     * Does nothing when particles are disabled in the plugin. FALLING_DUST takes block data, which
     * is supplied here as gold block data.
     */
    private void playFountainParticles(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null || !plugin.isParticlesEnabled()) return;
        
        // Fountain spray effect
        world.spawnParticle(Particle.SPLASH, center, 5, 0.2, 0.1, 0.2, 0);
        world.spawnParticle(Particle.END_ROD, center.clone().add(0, 0.5, 0), 2, 0.3, 0.3, 0.3, 0.02);
        world.spawnParticle(Particle.FALLING_DUST, center.clone().add(0, 1, 0), 3, 0.5, 0.5, 0.5, 
                Material.GOLD_BLOCK.createBlockData());
    }
    
    /**
     * Particles are offset by 0.5 to the block centre, while the sounds play at the block corner.
     */
    private void playConstructionEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;
        
        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.CLOUD, location.clone().add(0.5, 1, 0.5), 30, 1, 1, 1, 0.05);
            world.spawnParticle(Particle.ENCHANT, location.clone().add(0.5, 2, 0.5), 50, 1, 1, 1, 0.5);
        }
        
        if (plugin.isSoundsEnabled()) {
            world.playSound(location, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.2f);
            world.playSound(location, Sound.BLOCK_BEACON_ACTIVATE, 0.8f, 1.5f);
            world.playSound(location, Sound.AMBIENT_UNDERWATER_ENTER, 1.0f, 1.0f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "Wishing Well";
    }
    
    @Override
    public int getLuckModifier() {
        // A luck modifier of +30, against -40 for the Giant outcome.
        return 30; // Very lucky
    }
}
