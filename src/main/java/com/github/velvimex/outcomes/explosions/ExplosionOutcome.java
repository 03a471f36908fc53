/*
 * Runs one of three explosion styles at a broken lucky block, picked with equal chance: a short
 * charge then a blast, a three-second countdown then a bigger blast, or a burst of seven small
 * blasts followed by a full one. Power comes from config, defaulting to 4. When destructive
 * outcomes are on, each blast is a real world explosion that breaks blocks without fire. Otherwise
 * createFakeExplosion gives particles, sound and a push on nearby players. Timed steps run as
 * tick-based BukkitRunnable timers or delayed tasks, so every blast happens on the server thread
 * after execute has returned. The outcome counts as negative, with a luck modifier of -80, so
 * positive luck makes it rarer.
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
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Massive explosion outcomes.
 */
public class ExplosionOutcome extends AbstractOutcome {

    private static final int DEFAULT_WEIGHT = 15;
    private static final float DEFAULT_POWER = 4.0f;

    public ExplosionOutcome(PaperVelviMex plugin) {
        super(plugin, "explosion", DEFAULT_WEIGHT, false, true);
    }

    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null)
            return;

        Location center = getBlockCenter(location);

        // Get explosion configuration
        float power = (float) plugin.getConfig().getDouble("outcomes.explosions.explosion.power", DEFAULT_POWER);
        // The same setting that decides whether OutcomeManager registers destructive outcomes also
        // decides here between a real and a visual-only blast.
        boolean destructive = plugin.isDestructiveOutcomesEnabled();

        // Execute one of 3 explosion types
        int type = ThreadLocalRandom.current().nextInt(3);

        // nextInt(3) returns only 0, 1 or 2, so one case always runs.
        switch (type) {
            case 0 -> executeInstantExplosion(center, player, power, destructive);
            case 1 -> executeDelayedExplosion(center, player, power, destructive);
            case 2 -> executeChainExplosion(center, player, power, destructive);
        }
    }

    /**
     * Instant massive explosion type.
     */
    private void executeInstantExplosion(
            @NotNull Location location,
            @NotNull Player player,
            float power,
            boolean destructive) {

        World world = location.getWorld();
        if (world == null)
            return;

        // Warning
        player.sendMessage(Component.text("\ud83d\udca5 ").color(NamedTextColor.RED)
                .append(Component.text("EXPLOSION!")
                        .color(NamedTextColor.DARK_RED)
                        .decoration(TextDecoration.BOLD, true)));

        // Charge up effects
        playChargeEffects(location);

        // The blast follows 15 ticks after the charge effects, giving the player a moment's
        // warning.
        runDelayed(() -> {
            if (destructive) {
                // Arguments are power, no fire, and block breaking on.
                world.createExplosion(location, power, false, true);
            } else {
                createFakeExplosion(location, power);
            }
            playExplosionParticles(location);
        }, 15L);
    }

    /**
     * Delayed explosion with warning.
     */
    private void executeDelayedExplosion(
            @NotNull Location location,
            @NotNull Player player,
            float power,
            boolean destructive) {

        World world = location.getWorld();
        if (world == null)
            return;

        // Warning with countdown
        player.sendMessage(Component.text("\ud83d\udca5 ").color(NamedTextColor.RED)
                .append(Component.text("MEGA EXPLOSION CHARGING!")
                        .color(NamedTextColor.DARK_RED)
                        .decoration(TextDecoration.BOLD, true)));

        player.sendMessage(Component.text("  Get away!")
                .color(NamedTextColor.YELLOW)
                .decoration(TextDecoration.ITALIC, true));

        new BukkitRunnable() {
            int tick = 0;
            // 60 ticks at one run per tick is three seconds of warning.
            final int chargeTime = 60; // 3 seconds

            @Override
            public void run() {
                if (tick >= chargeTime) {
                    // Explode!
                    if (destructive) {
                        // The countdown blast is half again as strong, 6 at the default power of
                        // 4.
                        world.createExplosion(location, power * 1.5f, false, true);
                    } else {
                        createFakeExplosion(location, power * 1.5f);
                    }
                    playExplosionParticles(location);
                    // Cancel stops the timer; the return keeps the charge effects from running on
                    // this final tick.
                    cancel();
                    return;
                }

                // Warning particles - gets more intense
                float progress = (float) tick / chargeTime;

                if (tick % 2 == 0) {
                    // The ring of eight points closes in as the charge goes on: radius 3 at tick
                    // 0, 1.5 at tick 30, near 0 just before the blast.
                    double radius = 3.0f * (1.0f - progress);
                    for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 4) {
                        double x = Math.cos(angle) * radius;
                        double z = Math.sin(angle) * radius;
                        Location particleLoc = location.clone().add(x, 0.5, z);
                        world.spawnParticle(Particle.FLAME, particleLoc, 1, 0, 0, 0, 0);
                        world.spawnParticle(Particle.SMOKE, particleLoc, 1, 0, 0, 0, 0);
                    }
                }

                // Sounds getting more intense
                if (tick % 10 == 0) {
                    // Pitch rises from 0.5 at tick 0 to 1.75 at tick 50, the last sound before the
                    // blast.
                    float pitch = 0.5f + progress * 1.5f;
                    playSound(location, Sound.BLOCK_BEACON_AMBIENT, 1.0f, pitch);
                }

                // Rumble effect
                if (tick % 20 == 0 && tick > 20) {
                    // Of the multiples of 20 above 20, only tick 40 reaches this point, because
                    // tick 60 takes the explosion branch first.
                    player.playHurtAnimation(0);
                }

                // Core glow
                world.spawnParticle(Particle.LAVA,
                        location.clone().add(0, 0.5, 0),
                        1 + (int) (progress * 5),
                        0.2, 0.2, 0.2, 0);

                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Chain reaction explosions.
     */
    private void executeChainExplosion(
            @NotNull Location location,
            @NotNull Player player,
            float power,
            boolean destructive) {

        World world = location.getWorld();
        if (world == null)
            return;

        player.sendMessage(Component.text("\ud83d\udca5 ").color(NamedTextColor.RED)
                .append(Component.text("CHAIN EXPLOSION!")
                        .color(NamedTextColor.DARK_RED)
                        .decoration(TextDecoration.BOLD, true)));

        // Reduce power slightly for chain
        float reducedPower = power * 0.6f;

        new BukkitRunnable() {
            int count = 0;
            final int maxExplosions = 7;

            @Override
            public void run() {
                if (count >= maxExplosions) {
                    // Final big explosion
                    runDelayed(() -> {
                        if (destructive) {
                            world.createExplosion(location, power, false, true);
                        } else {
                            createFakeExplosion(location, power);
                        }
                        playExplosionParticles(location);
                    }, 10L);
                    cancel();
                    return;
                }

                // Random offset for chain effect
                double offsetX = (ThreadLocalRandom.current().nextDouble() - 0.5) * 6;
                double offsetY = ThreadLocalRandom.current().nextDouble() * 2;
                double offsetZ = (ThreadLocalRandom.current().nextDouble() - 0.5) * 6;

                Location explosionLoc = location.clone().add(offsetX, offsetY, offsetZ);

                if (destructive) {
                    world.createExplosion(explosionLoc, reducedPower, false, true);
                } else {
                    createFakeExplosion(explosionLoc, reducedPower);
                }

                count++;
            }
        }.runTaskTimer(plugin, 5L, 5L);
    }

    /**
     * Creates a fake explosion (visual only, no block destruction).
     */
    private void createFakeExplosion(@NotNull Location location, float power) {
        World world = location.getWorld();
        if (world == null)
            return;

        // Large particle bursts
        int particleCount = (int) (power * 20);
        double spread = power * 0.5;

        world.spawnParticle(Particle.EXPLOSION_EMITTER, location, 1, 0, 0, 0, 0);
        world.spawnParticle(Particle.EXPLOSION, location, particleCount / 2, spread, spread, spread, 0);
        world.spawnParticle(Particle.SMOKE, location, particleCount, spread, spread, spread, 0.1);
        world.spawnParticle(Particle.FLAME, location, particleCount / 2, spread * 0.5, spread * 0.5, spread * 0.5, 0.1);

        // Sound
        world.playSound(location, Sound.ENTITY_GENERIC_EXPLODE, Math.min(power, 4.0f), 1.0f);

        // Push nearby players away (fake knockback)
        for (Player nearby : location.getNearbyPlayers(power * 2)) {
            Vector knockback = nearby.getLocation().toVector()
                    .subtract(location.toVector())
                    .normalize()
                    .multiply(power * 0.3)
                    .setY(0.4);
            nearby.setVelocity(knockback);
        }
    }

    /**
     * Plays explosion particles with animation.
     */
    private void playExplosionParticles(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null || !plugin.isParticlesEnabled())
            return;

        // Expanding cloud
        new BukkitRunnable() {
            double radius = 0.5;
            int tick = 0;

            @Override
            public void run() {
                // Radius grows 0.5, 0.9, 1.3… and passes 8 on the 20th run, before the tick limit
                // of 20 is reached, so 19 rings are drawn.
                if (tick++ > 20 || radius > 8.0) {
                    cancel();
                    return;
                }

                // Ring of smoke expanding
                for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 16) {
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    Location particleLoc = location.clone().add(x, 0.1, z);

                    world.spawnParticle(Particle.CLOUD, particleLoc, 1, 0, 0, 0, 0);
                }

                radius += 0.4;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Initial burst
        world.spawnParticle(Particle.CAMPFIRE_SIGNAL_SMOKE, location, 30, 0.5, 0, 0.5, 0.05);
    }

    /**
     * Plays charge-up particles and sounds before an explosion.
     */
    private void playChargeEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null)
            return;

        // Charge effects obey the particle and sound toggles separately, so either can be shown
        // alone.
        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.LAVA, location, 20, 0.5, 0.5, 0.5, 0);
            world.spawnParticle(Particle.FLAME, location, 15, 0.3, 0.3, 0.3, 0.05);
        }

        if (plugin.isSoundsEnabled()) {
            world.playSound(location, Sound.ENTITY_CREEPER_PRIMED, 1.5f, 0.5f);
            world.playSound(location, Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1.0f, 2.0f);
        }
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return "Massive Explosion";
    }

    @Override
    public int getLuckModifier() {
        // Overrides the interface default of -50 so positive luck cuts this weight harder: luck
        // 100 gives a multiplier of 0.2.
        return -80; // Very bad with positive luck
    }

    @Override
    public boolean isPositive() {
        // False makes OutcomeManager show the red skull title.
        return false;
    }
}
