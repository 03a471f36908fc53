/*
 * Picks one of four TNT attacks at random, or plays a harmless fake explosion when the plugin
 * reports destructive outcomes disabled. execute chooses the branch. Each spawn method sends the
 * player a chat banner, then spawns primed TNT either once after a delay through runDelayed or
 * from a repeating BukkitRunnable that counts its own spawns and cancels itself. Every spawned TNT
 * records the triggering player as its source. The single-TNT branch also starts a per-second chat
 * countdown tied to that TNT entity's lifetime. playWarningEffects adds pre-spawn particles and
 * sounds, each gated on the plugin's own toggle.
 */
package com.github.velvimex.outcomes.explosions;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Surprise TNT outcome - spawns TNT with a warning and delay.
 * Falls back to a visual-only effect when destructive outcomes are disabled.
 */
public class TNTOutcome extends AbstractOutcome {
    
    private static final int DEFAULT_WEIGHT = 20;
    
    /**
     * Creates a new TNT outcome.
     */
    public TNTOutcome(@NotNull PaperVelviMex plugin) {
        // Registers under the id "tnt" with DEFAULT_WEIGHT; the trailing flags are false then
        // true, the reverse of the pair DiamondOutcome passes.
        super(plugin, "tnt", DEFAULT_WEIGHT, false, true);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        // The destructive check comes before the world check because executeVisualOnly does its
        // own null-world guard and uses the raw location rather than the block centre.
        if (!plugin.isDestructiveOutcomesEnabled()) {
            // Fallback to visual-only effect
            executeVisualOnly(location, player);
            return;
        }
        
        World world = location.getWorld();
        if (world == null) return;
        
        Location center = getBlockCenter(location);
        
        // Various TNT surprises
        int pattern = ThreadLocalRandom.current().nextInt(4);
        
        // nextInt(4) yields 0 to 3, so exactly one case runs and each has a one-in-four chance; a
        // wider bound without a matching case would make some rolls do nothing.
        switch (pattern) {
            case 0 -> spawnSingleTNT(center, player);
            case 1 -> spawnTNTRain(center, player);
            case 2 -> spawnTNTCircle(center, player);
            case 3 -> spawnTNTVolley(center, player);
        }
    }
    
    /**
     * Spawns a single TNT with warning.
     */
    private void spawnSingleTNT(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        // Warning effects
        playWarningEffects(location);
        
        // Message to player
        player.sendMessage(Component.text("\ud83d\udca3 ").color(NamedTextColor.RED)
            .append(Component.text("TNT INCOMING!").color(NamedTextColor.DARK_RED)
                .decoration(TextDecoration.BOLD, true)));
        
        // Delay then spawn TNT
        runDelayed(() -> {
            // Runs 20 ticks after the warning; spawnEntity with EntityType.TNT returns a primed
            // TNT entity, which is why the cast to TNTPrimed holds.
            TNTPrimed tnt = (TNTPrimed) world.spawnEntity(location, EntityType.TNT);
            tnt.setFuseTicks(60); // 3 seconds
            // The strongest yield in this class; the multi-TNT patterns each use 3.0.
            tnt.setYield(4.0f); // Explosion power
            // Records the triggering player as the entity responsible for this TNT.
            tnt.setSource(player);
            
            // Add some velocity
            tnt.setVelocity(new Vector(0, 0.3, 0));
            
            playSound(location, Sound.ENTITY_TNT_PRIMED, 1.5f, 1.0f);
            
            // Countdown message
            startCountdown(player, tnt);
        }, 20L);
    }
    
    /**
     * Spawns a rain of TNT from above.
     */
    private void spawnTNTRain(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        player.sendMessage(Component.text("\ud83d\udca3 ").color(NamedTextColor.RED)
            .append(Component.text("TNT RAIN!").color(NamedTextColor.DARK_RED)
                .decoration(TextDecoration.BOLD, true)));
        player.sendMessage(Component.text("  RUN!").color(NamedTextColor.YELLOW)
            .decoration(TextDecoration.ITALIC, true));
        
        playSound(location, Sound.ENTITY_WITHER_SHOOT, 1.0f, 0.5f);
        
        // First runs after 10 ticks and then every 8. Runs with count 0 to 4 each drop one TNT, at
        // ticks 10, 18, 26, 34 and 42, and the run at tick 50 cancels, so the rain is exactly five
        // TNT.
        new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                if (count >= 5) {
                    cancel();
                    return;
                }
                
                // Spawn TNT at random positions above
                double offsetX = (ThreadLocalRandom.current().nextDouble() - 0.5) * 10;
                // Each offset is (r - 0.5) * 10 with r in [0, 1), so TNT spawns within a 10-by-10
                // square centred on the block; r = 0.8 gives +3.
                double offsetZ = (ThreadLocalRandom.current().nextDouble() - 0.5) * 10;
                
                // Cloning is needed because Location.add changes the location in place; without it
                // the shared centre would drift with every run.
                Location spawnLoc = location.clone().add(offsetX, 15, offsetZ);
                
                TNTPrimed tnt = (TNTPrimed) world.spawnEntity(spawnLoc, EntityType.TNT);
                tnt.setFuseTicks(80); // 4 seconds
                tnt.setYield(3.0f);
                tnt.setSource(player);
                
                playSound(spawnLoc, Sound.ENTITY_TNT_PRIMED, 1.0f, 1.2f);
                playParticles(spawnLoc, Particle.SMOKE, 10, 0.3, 0.3, 0.3);
                
                // Incremented last, so the check at the top sees how many TNT have already been
                // spawned.
                count++;
            }
        }.runTaskTimer(plugin, 10L, 8L);
    }
    
    /**
     * Spawns TNT in a circle around the block.
     */
    private void spawnTNTCircle(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        player.sendMessage(Component.text("\ud83d\udca3 ").color(NamedTextColor.RED)
            .append(Component.text("TNT CIRCLE!").color(NamedTextColor.DARK_RED)
                .decoration(TextDecoration.BOLD, true)));
        player.sendMessage(Component.text("  You're surrounded!").color(NamedTextColor.YELLOW)
            .decoration(TextDecoration.ITALIC, true));
        
        playWarningEffects(location);
        
        // The warning plays at once and the ring appears 20 ticks later, with all six TNT spawned
        // in the same tick.
        runDelayed(() -> {
            int tntCount = 6;
            double radius = 4.0;
            
            for (int i = 0; i < tntCount; i++) {
                // Angles step by 2π/6 (60 degrees), so i = 0 lands at (4, 0.5, 0) and i = 1 at
                // about (2, 0.5, 3.46) relative to the centre.
                double angle = 2 * Math.PI * i / tntCount;
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                
                Location spawnLoc = location.clone().add(x, 0.5, z);
                
                TNTPrimed tnt = (TNTPrimed) world.spawnEntity(spawnLoc, EntityType.TNT);
                tnt.setFuseTicks(60);
                tnt.setYield(3.0f);
                tnt.setSource(player);
                
                // Velocity toward the center
                Vector velocity = location.toVector().subtract(spawnLoc.toVector()).normalize().multiply(0.3);
                // Normalizing includes the 0.5 height gap, so the inward push is just under 0.3; Y
                // is then overwritten with 0.2 for a small hop.
                velocity.setY(0.2);
                tnt.setVelocity(velocity);
                
                // Pitch climbs 1.0, 1.1 … 1.5 across the six TNT, giving a rising run of sounds.
                playSound(spawnLoc, Sound.ENTITY_TNT_PRIMED, 0.8f, 1.0f + (i * 0.1f));
            }
        }, 20L);
    }
    
    /**
     * Spawns a volley of TNT toward the player.
     */
    private void spawnTNTVolley(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        player.sendMessage(Component.text("\ud83d\udca3 ").color(NamedTextColor.RED)
            .append(Component.text("TNT VOLLEY!").color(NamedTextColor.DARK_RED)
                .decoration(TextDecoration.BOLD, true)));
        
        // One block above the centre. It is shared by every run and never mutated, so all volley
        // TNT launch from the same point.
        Location launchLoc = location.clone().add(0, 1, 0);
        
        // Fires at ticks 0, 15 and 30; the run at tick 45 cancels.
        new BukkitRunnable() {
            int count = 0;
            
            @Override
            public void run() {
                if (count >= 3) {
                    cancel();
                    return;
                }
                
                TNTPrimed tnt = (TNTPrimed) world.spawnEntity(launchLoc, EntityType.TNT);
                // Fuses are 40, 50 and 60 for count 0, 1 and 2, so with launches 15 ticks apart
                // the blasts land at ticks 40, 65 and 90.
                tnt.setFuseTicks(40 + (count * 10)); // Increasing delay
                tnt.setYield(3.0f);
                tnt.setSource(player);
                
                // Launch toward player
                Vector direction = player.getLocation().toVector()
                    .subtract(launchLoc.toVector()).normalize();
                // The direction is recomputed from the player's current position on each run, so
                // later TNT follow a moving player. Setting Y after normalizing and then scaling
                // by 0.8 gives an upward component of 0.4 and a horizontal speed of at most 0.8.
                direction.setY(0.5);
                direction.multiply(0.8);
                tnt.setVelocity(direction);
                
                playSound(launchLoc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 0.8f);
                playParticles(launchLoc, Particle.FLAME, 15, 0.2, 0.2, 0.2);
                
                count++;
            }
        }.runTaskTimer(plugin, 0L, 15L);
    }
    
    /**
     * Starts a countdown display.
     */
    private void startCountdown(@NotNull Player player, @NotNull TNTPrimed tnt) {
        // Sends 3, 2 and 1 at ticks 0, 20 and 40 after the TNT spawns, matching its 60-tick fuse.
        // The run at tick 60 cancels because secondsLeft is 0, and any run cancels earlier if the
        // TNT is already dead.
        new BukkitRunnable() {
            int secondsLeft = 3;
            
            @Override
            public void run() {
                if (tnt.isDead() || secondsLeft <= 0) {
                    cancel();
                    return;
                }
                
                player.sendMessage(Component.text("  " + secondsLeft + "...")
                    .color(secondsLeft == 1 ? NamedTextColor.RED : NamedTextColor.YELLOW));
                
                // Pitch is 1.0, 1.2 and 1.4 as secondsLeft goes 3, 2, 1, so each beep is higher
                // than the one before.
                playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f + (0.2f * (3 - secondsLeft)));
                
                secondsLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }
    
    /**
     * Visual-only fallback when destructive outcomes are disabled.
     */
    private void executeVisualOnly(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        player.sendMessage(Component.text("\ud83d\udca3 ").color(NamedTextColor.GOLD)
            .append(Component.text("Fake TNT! (Destructive outcomes disabled)")
                .color(NamedTextColor.YELLOW)));
        
        // After 40 ticks the blast effects play directly through world rather than through
        // playSound or playParticles, and without the isParticlesEnabled or isSoundsEnabled checks
        // that playWarningEffects applies.
        runDelayed(() -> {
            world.spawnParticle(Particle.EXPLOSION_EMITTER, location, 1, 0, 0, 0);
            world.spawnParticle(Particle.SMOKE, location, 50, 2, 2, 2, 0.1);
            world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.0f);
            
            // Small knockback
            Vector knockback = player.getLocation().toVector()
                .subtract(location.toVector())
                .normalize().multiply(1.5).setY(0.5);
            // The push points from the block towards the player's position at that moment, scaled
            // to 1.5. Y is set after scaling, so the lift is always 0.5 whatever the height
            // difference.
            player.setVelocity(knockback);
        }, 40L);
    }
    
    /**
     * Plays warning effects.
     */
    private void playWarningEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;
        
        // Particles and sounds are gated separately, so each can be switched off on its own.
        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.ANGRY_VILLAGER, location, 10, 0.5, 0.5, 0.5);
            world.spawnParticle(Particle.SMOKE, location, 20, 0.3, 0.3, 0.3, 0.02);
        }
        
        if (plugin.isSoundsEnabled()) {
            world.playSound(location, Sound.BLOCK_NOTE_BLOCK_BASS, 1.5f, 0.5f);
            world.playSound(location, Sound.ENTITY_CREEPER_PRIMED, 1.0f, 0.8f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "TNT Surprise";
    }
    
    @Override
    public int getLuckModifier() {
        // Negative, unlike DiamondOutcome's 60 and LuckyBowOutcome's 85; isPositive below also
        // reports false.
        return -70;
    }
    
    @Override
    public boolean isPositive() {
        return false;
    }
}
