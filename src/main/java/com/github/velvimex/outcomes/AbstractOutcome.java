package com.github.velvimex.outcomes;

import com.github.velvimex.PaperVelviMex;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/**
 * Base class of the outcomes: their name, weight and kind, and the helpers they share.
 */
public abstract class AbstractOutcome implements LuckyOutcome {

    protected final PaperVelviMex plugin;
    private final String name;
    private final int weight;
    private final boolean positive;
    private final boolean destructive;

    /**
     * Creates an outcome.
     *
     * @param plugin      The plugin instance
     * @param name        The internal name used in config
     * @param weight      The base weight for random selection
     * @param positive    Whether the outcome is good for the player
     * @param destructive Whether the outcome destroys terrain
     */
    protected AbstractOutcome(@NotNull PaperVelviMex plugin, @NotNull String name, int weight,
                              boolean positive, boolean destructive) {
        this.plugin = plugin;
        this.name = name;
        this.weight = weight;
        this.positive = positive;
        this.destructive = destructive;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public boolean isPositive() {
        return positive;
    }

    @Override
    public boolean isDestructive() {
        return destructive;
    }

    /**
     * Gets the center of the block at a location.
     *
     * @param location The location
     * @return The block's center
     */
    @NotNull
    protected Location getBlockCenter(@NotNull Location location) {
        return new Location(location.getWorld(), location.getBlockX() + 0.5,
                location.getBlockY() + 0.5, location.getBlockZ() + 0.5);
    }

    /**
     * Runs a task later on the server's scheduler.
     *
     * @param task  The task
     * @param ticks The delay in ticks
     */
    protected void runDelayed(@NotNull Runnable task, long ticks) {
        plugin.getServer().getScheduler().runTaskLater(plugin, task, ticks);
    }

    /**
     * Plays a sound at a location if sounds are enabled.
     *
     * @param location The location
     * @param sound    The sound
     * @param volume   The volume
     * @param pitch    The pitch
     */
    protected void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch) {
        World world = location.getWorld();
        if (world != null && plugin.isSoundsEnabled()) {
            world.playSound(location, sound, volume, pitch);
        }
    }

    /**
     * Spawns particles at a location if particles are enabled.
     *
     * @param location The location
     * @param particle The particle
     * @param count    The number of particles
     * @param dx       The spread on x
     * @param dy       The spread on y
     * @param dz       The spread on z
     */
    protected void playParticles(@NotNull Location location, @NotNull Particle particle, int count,
                                 double dx, double dy, double dz) {
        World world = location.getWorld();
        if (world != null && plugin.isParticlesEnabled()) {
            world.spawnParticle(particle, location, count, dx, dy, dz);
        }
    }
}
