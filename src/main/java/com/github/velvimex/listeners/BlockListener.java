package com.github.velvimex.listeners;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.managers.LuckyBlockManager;
import com.github.velvimex.managers.OutcomeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Skull;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event listener for block placement and breaking with Lucky Blocks.
 * 
 * System Structure:
 * 1. Place: Record location -> luck level mapping, play particle/sound effects
 * 2. Break: Lookup location, remove mapping, execute outcome
 */
public class BlockListener implements Listener {

    private final PaperVelviMex plugin;
    private final LuckyBlockManager luckyBlockManager;
    /**
     * Copied once at construction, so the managers must already exist when this listener is
     * created.
     */
    private final OutcomeManager outcomeManager;
    
    // Map to track placed Lucky Blocks: world:x:y:z -> luckLevel
    private final Map<String, Integer> placedLuckyBlocks;
    
    // Anti-spam cooldown
    private final Map<UUID, Long> breakCooldowns;
    /**
     * Per player; after a break at t=1000 ms further Lucky Block breaks are cancelled until t=1500
     * ms.
     */
    private static final long COOLDOWN_MS = 500L;

    // Lucky Block head texture
    private static final String LUCKY_BLOCK_TEXTURE = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2FiMmM1NTZkMTU3NTY0NjdhNGVmMTE0YzY4YjVhYWFkY2Q0NjM2NTc4ZGM3MmFjZDhkMWU4YzRkM2Q5ZGQ5OCJ9fX0=";

    /**
     * Constructor for BlockListener.
     * Caches plugin references.
     * 
     * @param plugin The main plugin instance
     */
    public BlockListener(PaperVelviMex plugin) {
        this.plugin = plugin;
        this.luckyBlockManager = plugin.getLuckyBlockManager();
        this.outcomeManager = plugin.getOutcomeManager();
        this.placedLuckyBlocks = new HashMap<>();
        this.breakCooldowns = new HashMap<>();
    }

    /**
     * Handle placing Lucky Blocks - record location and luck level.
     * 
     * @param event The block place event
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(@NotNull BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();

        // Check if it's a Lucky Block; any other block here means a tracked one is gone
        if (!luckyBlockManager.isLuckyBlock(item)) {
            // Placing an ordinary block where a tracked key sits means that Lucky Block was
            // replaced, so its entry is dropped.
            placedLuckyBlocks.remove(getLocationKey(event.getBlockPlaced().getLocation()));
            return;
        }

        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();

        // Get the luck level from the item
        int luckLevel = luckyBlockManager.getLuckLevel(item);
        
        // Record this location with its luck level
        String locationKey = getLocationKey(block.getLocation());
        // Overwrites any earlier entry for the same block.
        placedLuckyBlocks.put(locationKey, luckLevel);

        // Visual effect
        playPlaceEffects(block.getLocation());

        // The luck value is shown only to admins.
        if (player.hasPermission("velvimex.admin")) {
            player.sendMessage(Component.text(
                "Placed Lucky Block with luck: " + luckLevel)
                .color(NamedTextColor.GRAY));
        }
    }

    /**
     * Handle breaking Lucky Blocks - trigger random outcome with stored luck.
     * 
     * Flow:
     * 1. Material check
     * 2. Lookup in tracking map, falling back to the block state
     * 3. If found, execute outcome
     * 
     * @param event The block break event
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(@NotNull BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();

        // Early exit - check if it's a skull block
        Material type = block.getType();
        // Only player heads can be Lucky Blocks; this skips the map lookup and state read for
        // every other break.
        if (type != Material.PLAYER_HEAD && type != Material.PLAYER_WALL_HEAD) {
            return;
        }

        // Get stored luck level from our tracking map
        String locationKey = getLocationKey(block.getLocation());
        // The map is held in memory only, so heads placed before this listener existed are found
        // only through the fallback below.
        Integer luckLevel = placedLuckyBlocks.get(locationKey);
        
        // If not in our map, this is not a Lucky Block we track
        if (luckLevel == null) {
            // Double-check by reading block state as fallback
            luckLevel = getLuckFromBlockState(block);
            // The fallback always reports luck 0, so the placed luck of such a block is not
            // recovered; heads with other textures return here and break normally.
            if (luckLevel == null) {
                return;
            }
        }

        // Permission check
        if (!player.hasPermission("velvimex.break")) {
            // Cancelling leaves the block and its tracking entry in place.
            event.setCancelled(true);
            player.sendMessage(Component.text(
                "You don't have permission to break Lucky Blocks!")
                .color(NamedTextColor.RED));
            return;
        }

        // Anti-spam cooldown check
        if (isOnCooldown(player)) {
            // The block and its entry stay, so the player can break it once the cooldown ends.
            event.setCancelled(true);
            return;
        }

        // Cancel normal drops - we'll give our own outcome
        event.setCancelled(true);
        // Cancelling stops the vanilla break entirely, so the block is cleared by hand below.
        event.setDropItems(false);

        // Set cooldown
        setCooldown(player);

        // Remove the block and tracking data
        block.setType(Material.AIR);
        // The key was computed before the block changed, so it still matches the entry.
        placedLuckyBlocks.remove(locationKey);

        // Location used for outcome spawning
        Location breakLocation = block.getLocation();

        // Log to console
        plugin.getLogger().info("Lucky Block broken by " + player.getName() + 
            " at " + formatLocation(breakLocation) + " (Luck: " + luckLevel + ")");

        // Execute random outcome with stored luck
        outcomeManager.executeRandomOutcome(breakLocation, player, luckLevel);
    }

    /**
     * Get luck level from block state head texture.
     * Returns null if this is not a Lucky Block.
     * 
     * @param block The block to check
     * @return The luck level if found, null otherwise
     */
    @Nullable
    private Integer getLuckFromBlockState(@NotNull Block block) {
        // Anything that is not a skull state is not a Lucky Block.
        if (!(block.getState() instanceof Skull skull)) {
            return null;
        }

        // Any failure while reading the profile is logged and treated as "not a Lucky Block".
        try {
            PlayerProfile profile = skull.getPlayerProfile();
            if (profile == null) {
                return null;
            }

            for (ProfileProperty property : profile.getProperties()) {
                // Only the "textures" property is compared; other properties are ignored.
                if ("textures".equals(property.getName())) {
                    String textureValue = property.getValue();
                    // Check if this is our Lucky Block texture
                    if (textureValue != null && textureValue.equals(LUCKY_BLOCK_TEXTURE)) {
                        return 0; // Default luck level
                    }
                    // Alternative check
                    if (textureValue != null && textureValue.contains("3ab2c556d15756467a4ef114c68b5aaadc")) {
                        // This second test accepts any texture value containing the fragment, not
                        // only the exact constant; both give luck 0.
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            // Logged at FINE, which the default INFO level does not show.
            plugin.getLogger().fine("Could not read skull data: " + e.getMessage());
        }

        return null;
    }

    /**
     * Check if player is on cooldown.
     * 
     * @param player The player to check
     * @return True if on cooldown
     */
    private boolean isOnCooldown(@NotNull Player player) {
        Long lastBreak = breakCooldowns.get(player.getUniqueId());
        if (lastBreak == null) {
            return false;
        }
        // Breaks at 1000 and 1499 ms are within the window; at 1500 ms the player is free again.
        return System.currentTimeMillis() - lastBreak < COOLDOWN_MS;
    }

    /**
     * Set player cooldown.
     * 
     * @param player The player
     */
    private void setCooldown(@NotNull Player player) {
        // Overwrites the previous timestamp for this player.
        breakCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Get a unique key for a location.
     * 
     * @param location The location
     * @return Location key string
     */
    @NotNull
    private String getLocationKey(@NotNull Location location) {
        World world = location.getWorld();
        // Uses block coordinates, which floor: world "world" at (10.7, 64.0, -2.3) gives
        // "world:10:64:-3". A missing world gives the prefix "null".
        return (world != null ? world.getName() : "null") + ":" + 
               location.getBlockX() + ":" + 
               location.getBlockY() + ":" + 
               location.getBlockZ();
    }

    /**
     * Format location for logging.
     * 
     * @param location The location
     * @return Formatted string
     */
    @NotNull
    private String formatLocation(@NotNull Location location) {
        // Used for logging only; unlike the key, a missing world prints as "unknown".
        return String.format("%s @ [%d, %d, %d]", 
            location.getWorld() != null ? location.getWorld().getName() : "unknown",
            location.getBlockX(), 
            location.getBlockY(), 
            location.getBlockZ());
    }

    /**
     * Play visual and sound effects when placing Lucky Block.
     * 
     * @param location Block location
     */
    private void playPlaceEffects(@NotNull Location location) {
        World world = location.getWorld();
        // No world, no effects.
        if (world == null) return;
        
        // Shifts from the block's corner to its center so effects are centered on the block.
        Location center = location.clone().add(0.5, 0.5, 0.5);
        
        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.END_ROD, center, 15, 0.3, 0.3, 0.3, 0.05);
            world.spawnParticle(Particle.ENCHANT, center, 20, 0.5, 0.5, 0.5, 0.5);
        }
        
        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 0.8f, 1.5f);
            world.playSound(center, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 1.2f);
        }
    }

    /**
     * Check if a location is a known Lucky Block.
     * 
     * @param location The location to check
     * @return True if this location is a tracked Lucky Block
     */
    public boolean isLuckyBlockAt(@NotNull Location location) {
        // Any location inside the same block gives the same key, so sub-block offsets do not
        // matter.
        String locationKey = getLocationKey(location);
        return placedLuckyBlocks.containsKey(locationKey);
    }

    /**
     * Get the luck level at a location.
     * 
     * @param location The location
     * @return The luck level, or null if not a Lucky Block
     */
    @Nullable
    public Integer getLuckLevelAt(@NotNull Location location) {
        // Null when the block is not tracked, even if it carries the Lucky Block texture.
        String locationKey = getLocationKey(location);
        return placedLuckyBlocks.get(locationKey);
    }

    /**
     * Get count of placed Lucky Blocks being tracked.
     * 
     * @return Number of tracked Lucky Blocks
     */
    public int getPlacedCount() {
        return placedLuckyBlocks.size();
    }

    /**
     * Clear all tracked Lucky Blocks and cooldowns.
     */
    public void clearTracking() {
        // Clears cooldowns as well, so every player can break again at once.
        placedLuckyBlocks.clear();
        breakCooldowns.clear();
    }
    
    /**
     * Remove a specific location from tracking.
     * 
     * @param location The location to remove
     */
    public void removeTracking(@NotNull Location location) {
        String locationKey = getLocationKey(location);
        placedLuckyBlocks.remove(locationKey);
    }
}
