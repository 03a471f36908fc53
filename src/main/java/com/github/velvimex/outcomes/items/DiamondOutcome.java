/*
 * Drops a configurable random number of glowing, named diamonds from the block centre, one every
 * three ticks, after a single burst of particles and sounds. execute reads the minimum and maximum
 * from the plugin config, calls playDiamondEffects once, schedules one spawnDiamondDrop call per
 * diamond through runDelayed, and tells the player the total at once, before the later drops
 * appear.
 */
package com.github.velvimex.outcomes.items;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import java.util.concurrent.ThreadLocalRandom;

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
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the player some diamonds - a valuable reward.
 */
public class DiamondOutcome extends AbstractOutcome {
    
    private static final int DEFAULT_WEIGHT = 50;
    private static final int DEFAULT_MIN_AMOUNT = 1;
    private static final int DEFAULT_MAX_AMOUNT = 5;
    
    /**
     * Creates a new diamond outcome.
     */
    public DiamondOutcome(@NotNull PaperVelviMex plugin) {
        // Registered as "diamonds"; the flags are true then false, the reverse of TNTOutcome's
        // pair.
        super(plugin, "diamonds", DEFAULT_WEIGHT, true, false);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        Location center = getBlockCenter(location);
        
        // Get random amount of diamonds
        int minAmount = plugin.getConfig().getInt("outcomes.treasure.diamonds.min-amount", DEFAULT_MIN_AMOUNT);
        int maxAmount = plugin.getConfig().getInt("outcomes.treasure.diamonds.max-amount", DEFAULT_MAX_AMOUNT);
        // The bound is maxAmount + 1 because nextInt excludes its upper bound, so the defaults
        // give 1 to 5 inclusive. Equal min and max always yield that value, and ThreadLocalRandom
        // throws IllegalArgumentException if the config sets min above max.
        int amount = ThreadLocalRandom.current().nextInt(minAmount, maxAmount + 1);
        
        // Play fancy effects
        playDiamondEffects(center);
        
        // Spawn diamonds one by one for effect
        for (int i = 0; i < amount; i++) {
            // The i-th drop is delayed by i * 3 ticks, so five diamonds appear at ticks 0, 3, 6, 9
            // and 12. i is used only to compute the delay; the lambda captures just center and
            // world.
            runDelayed(() -> spawnDiamondDrop(center, world), i * 3L);
        }
        
        // Message to player
        player.sendMessage(Component.text("\u2726 ").color(NamedTextColor.AQUA)
            .append(Component.text("You found ").color(NamedTextColor.WHITE))
            .append(Component.text(amount + " Diamond" + (amount > 1 ? "s" : ""))
                .color(NamedTextColor.AQUA)
                .decoration(TextDecoration.BOLD, true))
            .append(Component.text("!").color(NamedTextColor.WHITE)));
    }
    
    /**
     * Spawns a single diamond drop with effects.
     */
    private void spawnDiamondDrop(@NotNull Location center, @NotNull World world) {
        // Create the diamond item
        ItemStack diamond = new ItemStack(Material.DIAMOND, 1);
        
        // Each call drops a separate one-item stack, so every diamond gets its own scatter
        // velocity, glow and name.
        Item item = world.dropItem(center, diamond);
        // The horizontal components fall in [-0.15, 0.15) and the upward one in [0.3, 0.5), a
        // small random pop out of the block.
        item.setVelocity(new Vector(
            (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.3,
            0.3 + ThreadLocalRandom.current().nextDouble() * 0.2,
            (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.3
        ));
        
        // Make it glow!
        item.setGlowing(true);
        item.setCustomNameVisible(true);
        item.customName(Component.text("\u2605 Diamond \u2605").color(NamedTextColor.AQUA));
        
        // Sound and particles
        playSound(center, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
        playParticles(center, Particle.HAPPY_VILLAGER, 5, 0.2, 0.2, 0.2);
    }
    
    /**
     * Plays fancy diamond spawn effects.
     */
    private void playDiamondEffects(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null) return;
        
        if (plugin.isParticlesEnabled()) {
            // Sparkly effect
            world.spawnParticle(Particle.END_ROD, center, 20, 0.5, 0.5, 0.5, 0.05);
            world.spawnParticle(Particle.FIREWORK, center, 15, 0.3, 0.3, 0.3, 0.1);
            
            // Circle of particles
            for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 8) {
                // Points sit every π/8 radians on a ring of radius 0.8 around the centre, at the
                // centre's height.
                double x = Math.cos(angle) * 0.8;
                double z = Math.sin(angle) * 0.8;
                Location particleLoc = center.clone().add(x, 0, z);
                // FALLING_DUST needs block data as its extra argument; here that is diamond block
                // data.
                world.spawnParticle(Particle.FALLING_DUST, particleLoc, 3, 0.1, 0.1, 0.1, 0, 
                    Material.DIAMOND_BLOCK.createBlockData());
            }
        }
        
        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.2f, 1.0f);
            world.playSound(center, Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.8f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "Diamond Treasure";
    }
    
    @Override
    public int getLuckModifier() {
        // Positive, against TNTOutcome's -70.
        return 60;
    }
}
