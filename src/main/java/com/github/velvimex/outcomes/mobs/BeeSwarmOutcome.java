/*
 * Runs a negative outcome that spawns a bee swarm around the block and, with 70% odds, turns it on
 * the player; otherwise the bees circle the player and help. execute picks the mood once and
 * passes it to the effects, the spawner and the behaviour timer, and a friendly swarm also brings
 * a delayed honey reward. The bee list is shared state: spawnBeeSwarm returns it empty and fills
 * it from staggered delayed tasks. Meanwhile the behaviour timer, which starts 20 ticks later and
 * runs every tick, prunes dead bees from that same list and stops once the list is empty or its
 * time runs out.
 */
package com.github.velvimex.outcomes.mobs;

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
import org.bukkit.entity.Bee;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class BeeSwarmOutcome extends AbstractOutcome {
    
    private static final int DEFAULT_WEIGHT = 40;
    private static final int DEFAULT_BEE_COUNT = 10;
    
    public BeeSwarmOutcome(PaperVelviMex plugin) {
        super(plugin, "bee_swarm", DEFAULT_WEIGHT, false, false);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        Location center = getBlockCenter(location);
        // The count comes from config. Zero or a negative value leaves the spawn loop with nothing
        // to do, so the behaviour timer finds an empty list on its first run and cancels.
        int beeCount = plugin.getConfig().getInt("outcomes.mobs.bee-swarm.bee-count", DEFAULT_BEE_COUNT);
        
        // 70% chance for angry bees, 30% for friendly bees
        boolean isAngry = ThreadLocalRandom.current().nextDouble() < 0.7;
        
        // Play swarm effects
        playSwarmEffects(center, isAngry);
        
        // Spawn bees
        List<Bee> swarm = spawnBeeSwarm(center, beeCount, isAngry, player);
        
        // Send appropriate message
        if (isAngry) {
            player.sendMessage(Component.text("🐝 ")
                .color(NamedTextColor.YELLOW)
                .append(Component.text("ANGRY BEE SWARM!")
                    .color(NamedTextColor.RED)
                    .decoration(TextDecoration.BOLD, true)));
            player.sendMessage(Component.text("  The bees are after you!")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
        } else {
            player.sendMessage(Component.text("🐝 ")
                .color(NamedTextColor.YELLOW)
                .append(Component.text("Friendly Bee Swarm!")
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.BOLD, true)));
            player.sendMessage(Component.text("  These bees bring good fortune!")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
                
            // Give honey rewards for friendly swarm
            giveFriendlyRewards(player);
        }
        
        // Add behavior based on type
        if (isAngry) {
            // The behaviour timers receive the list before any bee has been added. The delayed
            // spawn tasks fill it in the meantime.
            startAngrySwarmBehavior(swarm, player);
        } else {
            startFriendlySwarmBehavior(swarm, player);
        }
    }
    
    @NotNull
    private List<Bee> spawnBeeSwarm(@NotNull Location center, int count, boolean angry, @NotNull Player target) {
        World world = center.getWorld();
        List<Bee> swarm = new ArrayList<>();
        // On a missing world the empty list is returned, and the behaviour timers treat that as a
        // finished swarm.
        if (world == null) return swarm;
        
        for (int i = 0; i < count; i++) {
            // Random spawn position
            double angle = ThreadLocalRandom.current().nextDouble() * Math.PI * 2;
            // Each bee lands at a random point up to 2 blocks out horizontally and 0 to 2 blocks
            // above the centre.
            double height = ThreadLocalRandom.current().nextDouble() * 2.0;
            double radius = ThreadLocalRandom.current().nextDouble() * 2.0;
            
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location spawnLoc = center.clone().add(x, height, z);
            
            // Spawn bee with slight delay for effect
            final int index = i;
            // Bee i is scheduled with a delay of i × 2. With the default 10 bees the last delay is
            // 18, just under the 20-tick start of the behaviour timers. Bees in larger swarms keep
            // joining the list after those timers have begun.
            runDelayed(() -> {
                Bee bee = (Bee) world.spawnEntity(spawnLoc, EntityType.BEE);
                // The index is passed on so that the first bees in the swarm can receive names.
                configureBee(bee, angry, target, index);
                swarm.add(bee);
                
                // Spawn particles at bee location
                playParticles(spawnLoc, Particle.WAX_ON, 5, 0.2, 0.2, 0.2);
                
                // Buzz sound with slightly varied pitch
                playSound(spawnLoc, Sound.ENTITY_BEE_LOOP, 0.3f, 1.0f + (float)(Math.random() * 0.5));
            }, index * 2L); // Stagger spawning
        }
        
        return swarm;
    }
    
    private void configureBee(@NotNull Bee bee, boolean angry, @NotNull Player target, int index) {
        if (angry) {
            // Configure aggressive behavior
            bee.setAnger(600); // 30 seconds of anger
            bee.setTarget(target);
            bee.setHasStung(false);
            
            // First bee is the "queen"
            if (index == 0) {
                bee.customName(Component.text("Queen Bee")
                    .color(NamedTextColor.GOLD)
                    .decoration(TextDecoration.BOLD, true));
                bee.setCustomNameVisible(true);
            } else if (index < 3) {
                bee.customName(Component.text("Elite Guard Bee")
                    .color(NamedTextColor.YELLOW));
                bee.setCustomNameVisible(true);
            }
            
        } else {
            // Configure friendly behavior
            bee.setAnger(0);
            // Friendly bees have their anger cleared and carry nectar, and only index 0 gets a
            // name.
            bee.setHasNectar(true);
            
            // Name friendly bees
            if (index == 0) {
                bee.customName(Component.text("Lucky Bee ★")
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.BOLD, true));
                bee.setCustomNameVisible(true);
            }
        }
        
        // Both types emit glow effect
        bee.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 600, 0, false, false));
    }
    
    private void startAngrySwarmBehavior(@NotNull List<Bee> swarm, @NotNull Player target) {
        // Angry bees continuously attack the target
        new BukkitRunnable() {
            // The counter is a field of the anonymous runnable, so it persists between runs of
            // this one timer.
            int tick = 0;
            
            @Override
            public void run() {
                // Remove dead bees
                swarm.removeIf(Entity::isDead);
                
                // Dead bees are pruned first so the empty check sees only live bees. The check
                // comes before the increment, so the timer makes 601 active runs before tick
                // passes 600.
                if (swarm.isEmpty() || tick > 600) { // 30 seconds
                    cancel();
                    return;
                }
                
                tick++;
                
                // Every 2 seconds, re-target bees that lost their target
                if (tick % 40 == 0) {
                    for (Bee bee : swarm) {
                        if (!bee.isDead() && bee.getTarget() == null) {
                            bee.setTarget(target);
                            bee.setAnger(400);
                        }
                    }
                }
                
                // Pull straggling bees back toward the target
                if (tick % 10 == 0 && !target.isDead()) {
                    for (Bee bee : swarm) {
                        // The world check comes first because Location.distance throws when the
                        // two locations are in different worlds.
                        if (bee.isDead() || !bee.getWorld().equals(target.getWorld())) continue;
                        
                        double distance = bee.getLocation().distance(target.getLocation());
                        // Only bees more than 15 blocks away are pushed, along a unit vector
                        // toward the player scaled to a speed of 0.5. Closer bees are left alone.
                        if (distance > 15) {
                            // Move closer
                            Vector direction = target.getLocation().toVector()
                                .subtract(bee.getLocation().toVector())
                                .normalize();
                            bee.setVelocity(direction.multiply(0.5));
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 1L);
    }
    
    private void startFriendlySwarmBehavior(@NotNull List<Bee> swarm, @NotNull Player player) {
        // Friendly bees circle the player and provide benefits
        new BukkitRunnable() {
            int tick = 0;
            
            @Override
            public void run() {
                // Remove dead bees
                swarm.removeIf(Entity::isDead);
                
                // The timer ends after tick passes 1200 or when no live bees remain. Any bees
                // still alive are pushed upward and removed after a delay of 40.
                if (swarm.isEmpty() || tick > 1200) { // 60 seconds
                    // Despawn effect
                    for (Bee bee : swarm) {
                        if (!bee.isDead()) {
                            bee.setVelocity(new Vector(0, 0.5, 0)); // Float up
                            runDelayed(bee::remove, 40L);
                        }
                    }
                    cancel();
                    return;
                }
                
                tick++;
                
                // Every 10 seconds, give regeneration
                if (tick % 200 == 0 && !player.isDead()) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
                    player.sendMessage(Component.text("🐝 The bees grant you regeneration!")
                        .color(NamedTextColor.GREEN));
                    
                    // Heal particle effect from each bee
                    for (Bee bee : swarm) {
                        if (!bee.isDead()) {
                            playParticles(bee.getLocation(), Particle.HEART, 2, 0.2, 0.2, 0.2);
                        }
                    }
                }
                
                // Circle the player
                if (tick % 5 == 0 && !player.isDead()) {
                    Location playerLoc = player.getLocation().add(0, 1, 0);
                    
                    // Each live bee gets its own slot around the player; with 4 bees the slots are
                    // π/2 apart. The whole ring advances 0.1 radians per tick, which is 0.5 per
                    // 5-tick update.
                    for (int i = 0; i < swarm.size(); i++) {
                        Bee bee = swarm.get(i);
                        if (bee.isDead()) continue;
                        
                        // Calculate circle position
                        double angle = (tick * 0.1) + (i * (2 * Math.PI / swarm.size()));
                        // The radius wobbles between 1.5 and 2.5, and the height moves from 0.5
                        // below to 0.5 above player Y + 1. Each is phase-shifted by the bee's
                        // index so the bees do not move in step.
                        double radius = 2.0 + Math.sin(tick * 0.05 + i) * 0.5;
                        
                        double x = playerLoc.getX() + Math.cos(angle) * radius;
                        double z = playerLoc.getZ() + Math.sin(angle) * radius;
                        double y = playerLoc.getY() + Math.sin(tick * 0.1 + i) * 0.5;
                        
                        Location targetLoc = new Location(bee.getWorld(), x, y, z);
                        
                        // Smoothly move to position
                        Vector direction = targetLoc.toVector()
                            .subtract(bee.getLocation().toVector())
                            .normalize()
                            .multiply(0.2);
                        // The velocity is a fixed 0.2 toward the slot, which nudges each bee every
                        // fifth tick instead of teleporting it.
                        bee.setVelocity(direction);
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 1L);
    }
    
    private void giveFriendlyRewards(@NotNull Player player) {
        // The reward arrives after a delay of 40, and any leftovers land at the player's location
        // at that moment rather than at the block.
        runDelayed(() -> {
            // Give honey items, dropping what does not fit at the player's feet
            player.getInventory().addItem(
                new ItemStack(Material.HONEYCOMB, 16),
                new ItemStack(Material.HONEY_BOTTLE, 8)
            ).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            
            player.sendMessage(Component.text("  ➤ Received 16 Honeycomb and 8 Honey Bottles!")
                .color(NamedTextColor.GOLD));
        }, 40L); // 2 seconds delay
    }
    
    private void playSwarmEffects(@NotNull Location center, boolean angry) {
        World world = center.getWorld();
        if (world == null) return;
        
        // Visual effects
        if (plugin.isParticlesEnabled()) {
            // The burst particle reflects the chosen mood: angry villager for hostile swarms,
            // happy villager for friendly ones.
            Particle particle = angry ? Particle.ANGRY_VILLAGER : Particle.HAPPY_VILLAGER;
            world.spawnParticle(particle, center, 30, 1.0, 1.0, 1.0, 0);
            world.spawnParticle(Particle.WAX_ON, center, 50, 1.5, 1.5, 1.5, 0);
        }
        
        // Sound effects
        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.ENTITY_BEE_LOOP_AGGRESSIVE, 2.0f, 1.0f);
            world.playSound(center, Sound.BLOCK_BEEHIVE_WORK, 1.5f, 1.2f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "Bee Swarm";
    }
    
    @Override
    public int getLuckModifier() {
        return -20; // Negative outcome
    }
    
    @Override
    public boolean isPositive() {
        return false;
    }
}
