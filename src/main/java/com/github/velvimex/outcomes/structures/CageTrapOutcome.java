/*
 * Turns the player's current block into the centre of a 3x3 iron trap. A timer builds an
 * iron-block floor, four rings of iron bars, a bar ceiling and a layer of water above it, one step
 * every few ticks. It then hands over to a second timer that watches the player for up to 30
 * seconds. Every block the build overwrites is first saved in one map that the build, the monitor
 * and the cleanup all share, so the area can be put back afterwards. The monitor removes the cage
 * when the player dies or leaves, gets more than 10 blocks away, or the time runs out.
 */
package com.github.velvimex.outcomes.structures;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Traps the player in an iron cage with water placed on top of it.
 */
public class CageTrapOutcome extends AbstractOutcome {

    private static final int DEFAULT_WEIGHT = 25;
    /**
     * Number of wall layers. The ceiling sits this many blocks above the player's block and the
     * water one above that, so with 4 the cage spans from one block below the feet to five above.
     */
    private static final int CAGE_HEIGHT = 4;
    private static final int CAGE_WIDTH = 3;

    public CageTrapOutcome(PaperVelviMex plugin) {
        super(plugin, "cage_trap", DEFAULT_WEIGHT, false, true);
    }

    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        // Only the world of the given location is checked. The cage itself is built around the
        // player's own position, which may differ from that location.
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        // Snapping to the block's location drops fractional coordinates, yaw and pitch, so every
        // cage coordinate below is a whole-block offset from the player's feet.
        Location playerLoc = player.getLocation().getBlock().getLocation();

        // Store original blocks for cleanup
        Map<Location, BlockData> originalBlocks = new HashMap<>();

        // Play trap activation effects
        playTrapActivationEffects(playerLoc);

        // Build the cage animated
        buildCageAnimated(playerLoc, player, originalBlocks);

        // Message
        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("☠ ").color(NamedTextColor.DARK_RED)
            .append(Component.text("TRAP ACTIVATED!").color(NamedTextColor.RED).decoration(TextDecoration.BOLD, true)));
        player.sendMessage(Component.text("  You've been trapped in a drowning cage!")
            .color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.text("  Break the bars to escape!").color(NamedTextColor.YELLOW));
        player.sendMessage(Component.empty());

        // Give mining fatigue to make breaking bars harder
        player.addPotionEffect(new PotionEffect(PotionEffectType.MINING_FATIGUE, 200, 1, false, true));
    }

    /**
     * Schedules the cage build one step per timer run and starts the drowning monitor once the
     * water is in place. The map it is given collects the original blocks as each step runs.
     */
    private void buildCageAnimated(@NotNull Location center, @NotNull Player player,
                                    @NotNull Map<Location, BlockData> originalBlocks) {

        World world = center.getWorld();
        if (world == null) {
            return;
        }

        // Build animation sequence
        List<Location> cageBlocks = new ArrayList<>();
        List<Location> waterBlocks = new ArrayList<>();

        // The interior is only the player's own column, and the ring one block out holds the bars.
        // For example, a player at x=10, z=20 gets bars on x 9 and 11 and on z 19 and 21.
        int minX = center.getBlockX() - 1;
        int maxX = center.getBlockX() + 1;
        int minZ = center.getBlockZ() - 1;
        int maxZ = center.getBlockZ() + 1;
        int baseY = center.getBlockY();

        // Floor (will be iron block)
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                cageBlocks.add(new Location(world, x, baseY - 1, z));
            }
        }

        // Walls (iron bars) - 4 layers
        for (int y = baseY; y < baseY + CAGE_HEIGHT; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (x == minX || x == maxX || z == minZ || z == maxZ) {
                        cageBlocks.add(new Location(world, x, y, z));
                    }
                }
            }
        }

        // Ceiling (iron bars)
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                cageBlocks.add(new Location(world, x, baseY + CAGE_HEIGHT, z));
                waterBlocks.add(new Location(world, x, baseY + CAGE_HEIGHT, z));
            }
        }

        // Top water blocks (above cage)
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                waterBlocks.add(new Location(world, x, baseY + CAGE_HEIGHT + 1, z));
            }
        }

        // Animate cage building
        new BukkitRunnable() {
            // index counts the wall layers placed so far and phase selects the step. Each run does
            // exactly one step, so the build order is fixed.
            int index = 0;
            int phase = 0; // 0=floor, 1=walls, 2=ceiling, 3=water

            @Override
            public void run() {
                // With a 5-tick delay and 4-tick period, run 1 lays the floor and runs 2 to 5 lay
                // wall layers 0 to 3. Run 6 only switches to the ceiling phase once index reaches
                // CAGE_HEIGHT, run 7 lays the ceiling and run 8 adds water, so the cage is
                // complete 33 ticks after execute.
                if (phase == 0) {
                    // Place floor
                    placeFloor(center, world, originalBlocks);
                    phase = 1;
                    index = 0;
                } else if (phase == 1) {
                    // Place walls layer by layer
                    if (index < CAGE_HEIGHT) {
                        // The layer height is baseY + index, so index 0 to 3 fills the rings from
                        // the player's feet upward. The sound pitch climbs 0.8, 0.9, 1.0, 1.1 with
                        // each layer.
                        placeWallLayer(center, world, baseY + index, originalBlocks);

                        // Effects for each layer
                        playSound(center, Sound.BLOCK_CHAIN_PLACE, 1.0f, 0.8f + (index * 0.1f));
                        playParticles(center.clone().add(0, index, 0),
                            Particle.BLOCK, 10, 1.5, 0.2, 1.5);

                        index++;
                    } else {
                        phase = 2;
                    }
                } else if (phase == 2) {
                    // Place ceiling
                    placeCeiling(center, world, baseY + CAGE_HEIGHT, originalBlocks);
                    playSound(center, Sound.BLOCK_ANVIL_PLACE, 1.0f, 0.5f);
                    phase = 3;
                } else if (phase == 3) {
                    // Add water
                    addWater(center, world, baseY + CAGE_HEIGHT, originalBlocks);
                    playSound(center, Sound.ITEM_BUCKET_EMPTY, 1.0f, 1.0f);
                    playParticles(center.clone().add(0, CAGE_HEIGHT, 0),
                        Particle.SPLASH, 30, 1.0, 0.5, 1.0);

                    // Start drowning monitor
                    startDrowningMonitor(player, center, originalBlocks);

                    // The monitor is started before this timer cancels and reuses the same map,
                    // which by now holds every block the build replaced.
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 5L, 4L);
    }

    /**
     * Saves each of the nine blocks under the cage before turning it into an iron block. The key
     * is a cloned Location and the value a cloned BlockData, so later changes to the live block
     * leave the saved copy as it was.
     */
    private void placeFloor(@NotNull Location center, @NotNull World world,
                             @NotNull Map<Location, BlockData> originalBlocks) {
        int minX = center.getBlockX() - 1;
        int maxX = center.getBlockX() + 1;
        int minZ = center.getBlockZ() - 1;
        int maxZ = center.getBlockZ() + 1;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Location loc = new Location(world, x, center.getBlockY() - 1, z);
                Block block = loc.getBlock();
                originalBlocks.put(loc.clone(), block.getBlockData().clone());
                block.setType(Material.IRON_BLOCK);
            }
        }
    }

    /**
     * Sets only the eight edge cells of the 3x3 square at height y, leaving the centre column open
     * for the player. Each original block is saved first.
     */
    private void placeWallLayer(@NotNull Location center, @NotNull World world, int y,
                                 @NotNull Map<Location, BlockData> originalBlocks) {
        int minX = center.getBlockX() - 1;
        int maxX = center.getBlockX() + 1;
        int minZ = center.getBlockZ() - 1;
        int maxZ = center.getBlockZ() + 1;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (x == minX || x == maxX || z == minZ || z == maxZ) {
                    Location loc = new Location(world, x, y, z);
                    Block block = loc.getBlock();
                    originalBlocks.put(loc.clone(), block.getBlockData().clone());
                    block.setType(Material.IRON_BARS);
                }
            }
        }
    }

    /**
     * Covers all nine cells at height y with bars, closing the top. The blocks are saved the same
     * way as the walls.
     */
    private void placeCeiling(@NotNull Location center, @NotNull World world, int y,
                               @NotNull Map<Location, BlockData> originalBlocks) {
        int minX = center.getBlockX() - 1;
        int maxX = center.getBlockX() + 1;
        int minZ = center.getBlockZ() - 1;
        int maxZ = center.getBlockZ() + 1;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Location loc = new Location(world, x, y, z);
                Block block = loc.getBlock();
                originalBlocks.put(loc.clone(), block.getBlockData().clone());
                block.setType(Material.IRON_BARS);
            }
        }
    }

    /**
     * Fills the nine cells one above y with water source blocks after saving them. It then sets
     * the waterlogged flag on ceiling blocks whose data supports it. The ceiling's prior state is
     * already in the map from placeCeiling, so it is not saved again.
     */
    private void addWater(@NotNull Location center, @NotNull World world, int y,
                           @NotNull Map<Location, BlockData> originalBlocks) {
        int minX = center.getBlockX() - 1;
        int maxX = center.getBlockX() + 1;
        int minZ = center.getBlockZ() - 1;
        int maxZ = center.getBlockZ() + 1;

        // Place water above the cage
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Location aboveLoc = new Location(world, x, y + 1, z);
                Block aboveBlock = aboveLoc.getBlock();
                originalBlocks.put(aboveLoc.clone(), aboveBlock.getBlockData().clone());
                aboveBlock.setType(Material.WATER);
            }
        }

        // Also waterlog the ceiling bars for visual effect
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Location barLoc = new Location(world, x, y, z);
                Block barBlock = barLoc.getBlock();

                // Blocks whose data is not Waterlogged, such as air where a bar is gone, are left
                // untouched.
                if (barBlock.getBlockData() instanceof Waterlogged waterlogged) {
                    waterlogged.setWaterlogged(true);
                    barBlock.setBlockData(waterlogged);
                }
            }
        }
    }

    /**
     * Runs every tick after a one-second delay. It checks death or disconnect first, then escape,
     * then timeout. Each exit restores the cage and cancels the timer, so the cleanup runs once.
     */
    private void startDrowningMonitor(@NotNull Player player, @NotNull Location cageCenter,
                                       @NotNull Map<Location, BlockData> originalBlocks) {
        new BukkitRunnable() {
            int tick = 0;
            // 20 ticks per second times 30 gives 600 ticks, counted from the monitor's first run.
            final int maxDuration = 20 * 30; // 30 seconds

            @Override
            public void run() {
                // Incremented before any check, so the first run sees tick 1 and the timeout fires
                // on the 600th run.
                tick++;

                if (player.isDead() || !player.isOnline()) {
                    // Player died or disconnected, clean up cage
                    cleanupCage(originalBlocks);
                    cancel();
                    return;
                }

                Location playerLoc = player.getLocation();
                // Measures from the middle of the cage, half a block into the centre column and
                // two blocks up. A player in another world gets Double.MAX_VALUE, which always
                // exceeds the limit below.
                double distance = !cageCenter.getWorld().equals(playerLoc.getWorld()) ? Double.MAX_VALUE
                    : playerLoc.distance(cageCenter.clone().add(0.5, CAGE_HEIGHT / 2.0, 0.5));

                // Check if player broke out (more than 10 blocks away, or in another world)
                if (distance > 10) {
                    cleanupCage(originalBlocks);
                    player.sendMessage(Component.text("✦ You escaped the trap!")
                        .color(NamedTextColor.GREEN).decoration(TextDecoration.BOLD, true));
                    playSound(playerLoc, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
                    cancel();
                    return;
                }

                // Time out - clean up the cage
                if (tick >= maxDuration) {
                    cleanupCage(originalBlocks);
                    player.sendMessage(Component.text("The cage crumbles away...")
                        .color(NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, true));
                    cancel();
                    return;
                }

                // Bubble particles in the middle of the cage
                if (tick % 40 == 0) {
                    // Every 40 ticks, i.e. every two seconds, bubbles appear at mid-height of the
                    // cage.
                    playParticles(cageCenter.clone().add(0, CAGE_HEIGHT / 2.0, 0),
                        Particle.BUBBLE, 20, 1.0, 1.0, 1.0);
                }

                // Warning messages
                if (tick == 200) { // 10 seconds
                    // These checks come after the three exits, so the warnings at runs 200 and 400
                    // only go out while the player is still near the cage.
                    player.sendMessage(Component.text("The water rises higher...")
                        .color(NamedTextColor.AQUA));
                } else if (tick == 400) { // 20 seconds
                    player.sendMessage(Component.text("You're running out of air!")
                        .color(NamedTextColor.RED));
                }
            }
        }.runTaskTimer(plugin, 20L, 1L);
    }

    /**
     * Goes over every saved block and writes back its original data only where the block is still
     * iron bars, an iron block or water. A block the player broke, now air, or replaced with
     * anything else keeps its current state.
     */
    private void cleanupCage(@NotNull Map<Location, BlockData> originalBlocks) {
        for (Map.Entry<Location, BlockData> entry : originalBlocks.entrySet()) {
            Location loc = entry.getKey();
            Block block = loc.getBlock();

            // Only restore if it's still cage-related material
            Material type = block.getType();
            // Waterlogged ceiling bars still have the type IRON_BARS, so they are restored as
            // well.
            if (type == Material.IRON_BARS || type == Material.IRON_BLOCK || type == Material.WATER) {
                block.setBlockData(entry.getValue());
            }
        }
    }

    /**
     * Checks the plugin's particle and sound switches itself before spawning two smoke clouds and
     * playing three sounds at the player's block.
     */
    private void playTrapActivationEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) {
            return;
        }

        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.SMOKE, location.clone().add(0.5, 1, 0.5), 30, 1.0, 1.0, 1.0, 0.05);
            world.spawnParticle(Particle.LARGE_SMOKE, location.clone().add(0.5, 0.5, 0.5), 15, 0.5, 0.5, 0.5, 0.02);
        }

        if (plugin.isSoundsEnabled()) {
            world.playSound(location, Sound.BLOCK_IRON_TRAPDOOR_CLOSE, 1.5f, 0.5f);
            world.playSound(location, Sound.ENTITY_IRON_GOLEM_HURT, 0.8f, 0.3f);
            world.playSound(location, Sound.BLOCK_CHAIN_PLACE, 1.0f, 0.7f);
        }
    }

    @Override
    public @NotNull String getDisplayName() {
        return "Drowning Cage Trap";
    }

    /**
     * A negative luck modifier, matching isPositive returning false below.
     */
    @Override
    public int getLuckModifier() {
        return -60;
    }

    @Override
    public boolean isPositive() {
        return false;
    }
}
