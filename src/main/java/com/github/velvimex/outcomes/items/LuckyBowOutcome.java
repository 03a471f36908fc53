/*
 * Drops the item returned by the lucky block manager's createLuckyBow, plus a stack of 64 arrows,
 * with fire, crit and streak effects and a framed chat announcement. execute calls
 * playLegendaryEffects first, drops the bow at once through spawnLegendaryItem, schedules the
 * arrows 20 ticks later in spawnBonusArrows, then sends the message block. Two repeating
 * BukkitRunnables run independently. One follows the dropped bow every tick for about two seconds
 * and stops early if the item entity is gone. The other draws falling streaks around the block and
 * starts only when particles are enabled.
 */
package com.github.velvimex.outcomes.items;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Lucky Bow outcome - drops the Lucky Bow along with a stack of arrows.
 */
public class LuckyBowOutcome extends AbstractOutcome {
    
    private static final int DEFAULT_WEIGHT = 8;
    
    /**
     * Creates a new Lucky Bow outcome.
     */
    public LuckyBowOutcome(@NotNull PaperVelviMex plugin) {
        // Registered as "lucky_bow_drop" with weight 8, against 50 for diamonds and 20 for TNT.
        super(plugin, "lucky_bow_drop", DEFAULT_WEIGHT, true, false);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        Location center = getBlockCenter(location);
        
        // Dramatic effects
        playLegendaryEffects(center);
        
        // Create the Lucky Bow
        ItemStack luckyBow = plugin.getLuckyBlockManager().createLuckyBow();
        
        // Spawn above the block with particle effects
        spawnLegendaryItem(center, luckyBow, world);
        
        // Also give some arrows
        spawnBonusArrows(center, world);
        
        // Announcement
        player.sendMessage(Component.empty());
        // The announcement is framed by two identical rule lines and padded with empty components
        // above and below.
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            .color(NamedTextColor.RED));
        player.sendMessage(Component.text("  \ud83c\udff9 LEGENDARY WEAPON \ud83c\udff9")
            .color(NamedTextColor.GOLD)
            .decoration(TextDecoration.BOLD, true));
        player.sendMessage(Component.text("  You found the Lucky Bow!")
            .color(NamedTextColor.WHITE));
        player.sendMessage(Component.text("  Arrows become explosive projectiles!")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            .color(NamedTextColor.RED));
        player.sendMessage(Component.empty());
    }
    
    /**
     * Spawns the legendary bow item with special effects.
     */
    private void spawnLegendaryItem(@NotNull Location center, @NotNull ItemStack item, @NotNull World world) {
        // Slightly higher than block top
        Location spawnLoc = center.clone().add(0, 1.5, 0);
        
        // The drop point is 1.5 above the block centre, and a purely upward velocity of 0.35 keeps
        // the bow over the block.
        Item droppedItem = world.dropItem(spawnLoc, item);
        droppedItem.setVelocity(new Vector(0, 0.35, 0));
        
        // Make it glow like crazy
        droppedItem.setGlowing(true);
        droppedItem.setCustomNameVisible(true);
        droppedItem.customName(Component.text("\u2726 Lucky Bow \u2726")
            .color(NamedTextColor.GOLD)
            .decoration(TextDecoration.BOLD, true));
        
        // Prevent immediate pickup
        droppedItem.setPickupDelay(40);
        
        // Continuous particle effect around the item
        new BukkitRunnable() {
            // Counts runs of this every-tick timer. It draws for tick 0 through 40 (41 runs) and
            // cancels at tick 41 or once the item entity is dead, which roughly matches the
            // 40-tick pickup delay.
            int tick = 0;
            
            @Override
            public void run() {
                if (droppedItem.isDead() || tick > 40) {
                    cancel();
                    return;
                }
                
                // Read on every run, so the effects follow the bow as it rises and falls.
                Location itemLoc = droppedItem.getLocation();
                
                // Bow arrow particles
                if (tick % 10 == 0) {
                    // At ticks 0, 10, 20, 30 and 40, four lines radiate at 90-degree steps; each
                    // direction has Y 0.2, so the lines tilt slightly upward.
                    for (int i = 0; i < 4; i++) {
                        double angle = (Math.PI / 2) * i;
                        Vector direction = new Vector(Math.cos(angle), 0.2, Math.sin(angle));
                        Location arrowStart = itemLoc.clone();
                        
                        // d advances by 0.15 while below 1.5, giving about ten CRIT points per
                        // line. direction is cloned before multiply so the shared vector keeps its
                        // original length.
                        for (double d = 0; d < 1.5; d += 0.15) {
                            Location particleLoc = arrowStart.clone().add(direction.clone().multiply(d));
                            world.spawnParticle(Particle.CRIT, particleLoc, 1, 0, 0, 0, 0);
                        }
                    }
                    playSound(itemLoc, Sound.ENTITY_ARROW_SHOOT, 0.3f, 1.5f);
                }
                
                // Flames are spawned on every run directly through world, without an
                // isParticlesEnabled check.
                world.spawnParticle(Particle.FLAME, itemLoc, 2, 0.2, 0.2, 0.2, 0.01);
                
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }
    
    /**
     * Drops a stack of arrows after a short delay.
     */
    private void spawnBonusArrows(@NotNull Location center, @NotNull World world) {
        // The arrows drop 20 ticks after the bow, one block above the centre.
        runDelayed(() -> {
            ItemStack arrows = new ItemStack(Material.ARROW, 64);
            Item arrowDrop = world.dropItem(center.clone().add(0, 1, 0), arrows);
            // Horizontal drift falls in [-0.15, 0.15) from Math.random, with a fixed upward
            // component of 0.25.
            arrowDrop.setVelocity(new Vector(
                (Math.random() - 0.5) * 0.3,
                0.25,
                (Math.random() - 0.5) * 0.3
            ));
            playSound(center, Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.2f);
            playParticles(center, Particle.HAPPY_VILLAGER, 10, 0.3, 0.3, 0.3);
        }, 20L);
    }
    
    /**
     * Plays epic legendary effects.
     */
    private void playLegendaryEffects(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null) return;
        
        // Both the burst and the arrow-rain timer sit inside this check, so with particles off no
        // timer is started here.
        if (plugin.isParticlesEnabled()) {
            // Fire explosion
            world.spawnParticle(Particle.FLAME, center, 50, 0.5, 0.5, 0.5, 0.1);
            world.spawnParticle(Particle.LAVA, center, 20, 0.3, 0.3, 0.3, 0);
            world.spawnParticle(Particle.EXPLOSION, center, 3, 0.3, 0.3, 0.3, 0);
            
            // Arrow rain effect
            new BukkitRunnable() {
                int tick = 0;
                
                @Override
                public void run() {
                    // Because of the post-increment, runs that read 0 through 20 draw, and the run
                    // that reads 21 cancels: 21 bursts, one every 2 ticks, over about 40 ticks.
                    if (tick++ > 20) {
                        cancel();
                        return;
                    }
                    
                    for (int i = 0; i < 3; i++) {
                        // Each streak starts at a random point within ±1.5 blocks horizontally and
                        // 3 blocks above the centre.
                        double x = (Math.random() - 0.5) * 3;
                        double z = (Math.random() - 0.5) * 3;
                        Location start = center.clone().add(x, 3, z);
                        
                        // y steps by 0.2 while below 1, so each streak is a short line of about
                        // five ENCHANTED_HIT points descending from its start.
                        for (double y = 0; y < 1; y += 0.2) {
                            Location particleLoc = start.clone().subtract(0, y, 0);
                            world.spawnParticle(Particle.ENCHANTED_HIT, particleLoc, 1, 0, 0, 0, 0);
                        }
                    }
                }
            }.runTaskTimer(plugin, 0L, 2L);
        }
        
        if (plugin.isSoundsEnabled()) {
            // All four sounds start in the same tick and layer over each other.
            world.playSound(center, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            world.playSound(center, Sound.ENTITY_ARROW_HIT_PLAYER, 1.0f, 0.5f);
            world.playSound(center, Sound.ITEM_CROSSBOW_LOADING_END, 1.5f, 0.8f);
            world.playSound(center, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.0f, 1.2f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "Lucky Bow";
    }
    
    @Override
    public int getLuckModifier() {
        // The highest modifier of the three outcomes here: 85, against 60 for diamonds and -70 for
        // TNT.
        return 85;
    }
}
