/*
 * Holds the lucky block outcomes that the config allows and picks one each time a block breaks.
 * Construction and reload() both run registerAllOutcomes, which filters each outcome by its config
 * enabled flag and by the destructive setting, then recompute the configured total used in the log
 * line. executeRandomOutcome plays break effects and picks an outcome by its configured weight
 * scaled for the player's luck. It then shows a title at once and runs the outcome half a second
 * later on the scheduler. The list and the lowercase name map are kept in step by registerOutcome
 * and reload.
 */
package com.github.velvimex.managers;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.LuckyOutcome;
import com.github.velvimex.outcomes.explosions.ExplosionOutcome;
import com.github.velvimex.outcomes.explosions.TNTOutcome;
import com.github.velvimex.outcomes.items.DiamondOutcome;
import com.github.velvimex.outcomes.items.LuckyBowOutcome;
import com.github.velvimex.outcomes.items.LuckyPotionOutcome;
import com.github.velvimex.outcomes.items.LuckySwordOutcome;
import com.github.velvimex.outcomes.items.NetheriteArmorOutcome;
import com.github.velvimex.outcomes.mobs.BeeSwarmOutcome;
import com.github.velvimex.outcomes.mobs.GiantBobOutcome;
import com.github.velvimex.outcomes.special.WishingWellOutcome;
import com.github.velvimex.outcomes.structures.CageTrapOutcome;
import com.github.velvimex.outcomes.structures.ChestTowerOutcome;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all lucky block outcomes and their weighted selection.
 */
public class OutcomeManager {

    private final PaperVelviMex plugin;
    /**
     * Registration order; weighted selection walks this list, so it decides which outcome owns
     * each slice of the random range.
     */
    private final List<LuckyOutcome> outcomes;
    /**
     * Keyed by lowercase name so getOutcome is case-insensitive; a duplicate name replaces the map
     * entry while the list keeps both.
     */
    private final Map<String, LuckyOutcome> outcomeRegistry;
    /**
     * Sum of configured weights before any luck scaling; selection computes its own adjusted total
     * on every call.
     */
    private int totalWeight;

    public OutcomeManager(PaperVelviMex plugin) {
        this.plugin = plugin;
        this.outcomes = new ArrayList<>();
        this.outcomeRegistry = new HashMap<>();

        registerAllOutcomes();
        calculateTotalWeight();

        plugin.getLogger().info("Loaded " + outcomes.size() + " outcomes with total weight: " + totalWeight);
    }

    /**
     * Registers all available outcomes.
     */
    private void registerAllOutcomes() {
        // Treasure outcomes
        registerOutcome(new DiamondOutcome(plugin));
        registerOutcome(new NetheriteArmorOutcome(plugin));
        registerOutcome(new LuckySwordOutcome(plugin));
        registerOutcome(new LuckyBowOutcome(plugin));
        registerOutcome(new LuckyPotionOutcome(plugin));

        // Mob outcomes
        registerOutcome(new GiantBobOutcome(plugin));
        registerOutcome(new BeeSwarmOutcome(plugin));

        // Structure outcomes
        registerOutcome(new CageTrapOutcome(plugin));
        registerOutcome(new ChestTowerOutcome(plugin));

        // Explosion outcomes
        registerOutcome(new TNTOutcome(plugin));
        registerOutcome(new ExplosionOutcome(plugin));

        // Special outcomes
        registerOutcome(new WishingWellOutcome(plugin));
    }

    /**
     * Registers an outcome if enabled in config.
     */
    public void registerOutcome(@NotNull LuckyOutcome outcome) {
        // Check if outcome is enabled in config
        if (!isOutcomeEnabled(outcome)) {
            // The config check comes before the destructive check, so a disabled destructive
            // outcome logs only this message.
            plugin.getLogger().info("Outcome '" + outcome.getName() + "' is disabled in config.");
            return;
        }

        // Skip destructive outcomes if disabled
        if (outcome.isDestructive() && !plugin.isDestructiveOutcomesEnabled()) {
            plugin.getLogger()
                    .info("Destructive outcome '" + outcome.getName() + "' skipped (destructive-outcomes disabled).");
            return;
        }

        outcomes.add(outcome);
        // Same lowercase form that getOutcomeConfigPath switches on and getOutcome looks up.
        outcomeRegistry.put(outcome.getName().toLowerCase(), outcome);
    }

    /**
     * Checks if an outcome is enabled in the config.
     */
    private boolean isOutcomeEnabled(@NotNull LuckyOutcome outcome) {
        String path = getOutcomeConfigPath(outcome);
        // Names with no mapped path cannot be turned off from config and are always registered.
        if (path == null)
            return true;
        // A missing enabled key counts as enabled, so an outcome stays on until the config sets it
        // false.
        return plugin.getConfig().getBoolean(path + ".enabled", true);
    }

    /**
     * Gets the config path for an outcome.
     */
    private @Nullable String getOutcomeConfigPath(@NotNull LuckyOutcome outcome) {
        // Maps each built-in outcome name to its config section; some keys differ from the names,
        // e.g. "giant_bob" reads "outcomes.mobs.bob-giant".
        return switch (outcome.getName().toLowerCase()) {
            case "diamonds" -> "outcomes.treasure.diamonds";
            case "netherite_armor" -> "outcomes.treasure.netherite-armor";
            case "lucky_sword_drop" -> "outcomes.treasure.lucky-sword";
            case "lucky_bow_drop" -> "outcomes.treasure.lucky-bow";
            case "lucky_potion_drop" -> "outcomes.treasure.lucky-potion";
            case "giant_bob" -> "outcomes.mobs.bob-giant";
            case "bee_swarm" -> "outcomes.mobs.bee-swarm";
            case "cage_trap" -> "outcomes.structures.cage-trap";
            case "chest_tower" -> "outcomes.structures.chest-tower";
            case "tnt" -> "outcomes.explosions.tnt";
            case "explosion" -> "outcomes.explosions.explosion";
            case "wishing_well" -> "outcomes.special.wishing-well";
            default -> null;
        };
    }

    /**
     * Gets the configured weight for an outcome.
     */
    public int getConfiguredWeight(@NotNull LuckyOutcome outcome) {
        String path = getOutcomeConfigPath(outcome);
        if (path == null)
            return outcome.getWeight();
        // The config value wins; with no weight key, the outcome's own getWeight() is used.
        return plugin.getConfig().getInt(path + ".weight", outcome.getWeight());
    }

    /**
     * Calculates the total configured weight of all registered outcomes.
     */
    private void calculateTotalWeight() {
        totalWeight = 0;
        for (LuckyOutcome outcome : outcomes) {
            totalWeight += getConfiguredWeight(outcome);
        }
    }

    /**
     * Reloads all outcomes based on current config.
     */
    public void reload() {
        // Both collections are emptied before re-registering so no outcome appears twice; config
        // values are read fresh by each registerOutcome call.
        outcomes.clear();
        outcomeRegistry.clear();
        registerAllOutcomes();
        calculateTotalWeight();
        plugin.getLogger().info("Reloaded outcomes. Total: " + outcomes.size());
    }

    /**
     * Executes a random outcome at the given location.
     */
    public void executeRandomOutcome(@NotNull Location location, @NotNull Player player, int luckLevel) {
        if (outcomes.isEmpty()) {
            plugin.getLogger().warning("No outcomes registered! Cannot execute random outcome.");
            return;
        }

        // Play break effects first
        playBreakEffects(location);

        // Select random outcome (weighted based on luck)
        LuckyOutcome selected = selectWeightedOutcome(luckLevel);

        // Null only comes back for an empty list, which the earlier check already returns on.
        if (selected == null) {
            plugin.getLogger().warning("Failed to select an outcome!");
            return;
        }

        // Log which outcome triggered
        plugin.getLogger()
                .info("Player " + player.getName() + " triggered outcome: " + selected.getDisplayName()
                        + " (Luck: " + luckLevel + ")");

        // Show title to player
        showOutcomeTitle(player, selected);

        // Execute after a short delay
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // A failing outcome is logged with its stack trace and does not propagate out of the
            // scheduled task.
            try {
                selected.execute(location, player);
            } catch (Exception e) {
                plugin.getLogger().severe("Error executing outcome '" + selected.getName() + "': " + e.getMessage());
                e.printStackTrace();
            }
        }, 10L);
    }

    /**
     * Selects an outcome using weighted random selection.
     */
    private @Nullable LuckyOutcome selectWeightedOutcome(int luckLevel) {
        if (outcomes.isEmpty())
            return null;

        // Create a weighted list with luck modifiers applied
        List<WeightedEntry> weightedList = new ArrayList<>();
        int adjustedTotalWeight = 0;

        // Example: configured weights 10 and 30 with no luck give a range of 40; a roll of 0–9
        // picks the first outcome and 10–39 the second.
        for (LuckyOutcome outcome : outcomes) {
            int baseWeight = getConfiguredWeight(outcome);
            int adjustedWeight = calculateAdjustedWeight(baseWeight, outcome, luckLevel);
            // Entries that round to zero or below are left out, e.g. base 4 at the 0.1 floor gives
            // 0.4, which rounds to 0; a negative configured weight is dropped the same way.
            if (adjustedWeight > 0) {
                weightedList.add(new WeightedEntry(outcome, adjustedWeight));
                adjustedTotalWeight += adjustedWeight;
            }
        }

        // When every entry was dropped, each registered outcome gets an equal chance instead of
        // nothing being chosen.
        if (weightedList.isEmpty() || adjustedTotalWeight <= 0) {
            // Fallback: random selection
            return outcomes.get(ThreadLocalRandom.current().nextInt(outcomes.size()));
        }

        // Weighted random selection
        int random = ThreadLocalRandom.current().nextInt(adjustedTotalWeight);
        int cumulative = 0;

        for (WeightedEntry entry : weightedList) {
            cumulative += entry.weight;
            // The strict less-than keeps each slice half-open, so a roll equal to the running
            // total belongs to the next entry.
            if (random < cumulative) {
                return entry.outcome;
            }
        }

        // The loop returns first because the running total ends at adjustedTotalWeight, which is
        // always above the roll; this line gives the method a return after the loop.
        return weightedList.get(weightedList.size() - 1).outcome;
    }

    /**
     * Calculates adjusted weight based on luck level.
     * Positive outcomes become more likely with positive luck.
     */
    private int calculateAdjustedWeight(int baseWeight, LuckyOutcome outcome, int luckLevel) {
        // Get outcome's luck modifier
        int luckModifier = outcome.getLuckModifier();

        // Calculate multiplier based on luck level and modifier
        double luckInfluence = (luckLevel * luckModifier) / 10000.0;
        // Example: luck 100 with modifier 50 gives 0.5, so the multiplier is 1.5 and a base weight
        // of 20 becomes 30; with modifier -80 the multiplier is 0.2 and 15 becomes 3.
        double multiplier = 1.0 + luckInfluence;

        // Clamp multiplier to prevent extreme values
        multiplier = Math.max(0.1, Math.min(3.0, multiplier));

        // Example of the clamp: luck 200 with modifier -80 gives 1 − 1.6 = −0.6, raised to 0.1, so
        // a base of 30 becomes 3.
        return (int) Math.round(baseWeight * multiplier);
    }

    /**
     * Plays effects when a lucky block breaks.
     */
    private void playBreakEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null)
            return;

        // Cloned because Location.add changes the object in place; the half-block offset moves the
        // effects to the middle of the broken block.
        Location center = location.clone().add(0.5, 0.5, 0.5);

        // Particles
        if (plugin.isParticlesEnabled()) {
            // Totem particles
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, center, 50, 0.5, 0.5, 0.5, 0.3);
            world.spawnParticle(Particle.END_ROD, center, 30, 0.3, 0.3, 0.3, 0.1);
            world.spawnParticle(Particle.ENCHANT, center, 100, 1.0, 1.0, 1.0, 0.5);
        }

        // Sounds
        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.2f);
            world.playSound(center, Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.5f);
            world.playSound(center, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.0f, 0.8f);
        }
    }

    /**
     * Shows a title to the player indicating what the lucky block will do.
     */
    private void showOutcomeTitle(@NotNull Player player, @NotNull LuckyOutcome outcome) {
        // Positive outcomes get a gold star title, negative ones a red skull, so the player is
        // warned before the effect runs.
        NamedTextColor titleColor = outcome.isPositive() ? NamedTextColor.GOLD : NamedTextColor.RED;
        String emoji = outcome.isPositive() ? "★" : "☠";

        Component title = Component.text(emoji + " Lucky Block! " + emoji)
                .color(titleColor);

        Component subtitle = Component.text(outcome.getDisplayName())
                .color(NamedTextColor.YELLOW);

        // Fade in 200 ms, stay 1500 ms, fade out 500 ms.
        Title.Times times = Title.Times.times(
                Duration.ofMillis(200),
                Duration.ofMillis(1500),
                Duration.ofMillis(500));

        player.showTitle(Title.title(title, subtitle, times));
    }

    /**
     * Gets an outcome by its registry name.
     */
    public @Nullable LuckyOutcome getOutcome(@NotNull String name) {
        return outcomeRegistry.get(name.toLowerCase());
    }

    /**
     * Gets all registered outcomes.
     */
    public @NotNull List<LuckyOutcome> getAllOutcomes() {
        // A read-only view rather than a copy, so callers see the list change after reload().
        return Collections.unmodifiableList(outcomes);
    }

    /**
     * Gets the count of registered outcomes.
     */
    public int getOutcomeCount() {
        return outcomes.size();
    }

    /**
     * Helper class for weighted selection.
     */
    private record WeightedEntry(LuckyOutcome outcome, int weight) {
    }
}
