package com.github.velvimex.outcomes;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Represents an outcome that can occur when a lucky block is broken.
 */
public interface LuckyOutcome {

    /**
     * Executes the outcome at the given location.
     * 
     * @param blockLocation The location where the lucky block was broken
     * @param player        The player who broke the block
     */
    void execute(@NotNull Location blockLocation, @NotNull Player player);

    /**
     * Gets the internal name of this outcome for config purposes.
     * 
     * @return The unique name identifier
     */
    @NotNull
    String getName();

    /**
     * Gets the display name shown to players.
     * 
     * @return The human-readable name
     */
    @NotNull
    default String getDisplayName() {
        // Same as the config name unless overridden. This is what the title subtitle and the
        // trigger log show.
        return getName();
    }

    /**
     * Gets the base weight for random selection (higher = more likely).
     * 
     * @return The weight value
     */
    int getWeight();

    /**
     * Gets whether this is a destructive outcome.
     * 
     * @return true if the outcome destroys terrain
     */
    default boolean isDestructive() {
        // Destructive outcomes are not registered while destructive outcomes are disabled in the
        // plugin settings.
        return false;
    }

    /**
     * Gets whether this outcome is positive (good for the player).
     * 
     * @return true if positive outcome
     */
    default boolean isPositive() {
        return true;
    }

    /**
     * Gets the luck modifier for this outcome.
     * Higher values mean the outcome is more likely with positive luck effects.
     * 
     * @return Luck modifier
     */
    default int getLuckModifier() {
        // Under OutcomeManager's formula, ±50 changes the weight by 0.5% per luck level; for
        // example, luck 10 gives a 1.05 multiplier.
        return isPositive() ? 50 : -50;
    }

    /**
     * Checks if this outcome is enabled.
     * 
     * @return true if enabled
     */
    default boolean isEnabled() {
        return true;
    }
}
