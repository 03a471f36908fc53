/*
 * Turns melee hits, bow shots and splash potions involving the plugin's special items into random
 * bonus effects for players who hold the matching permission. Each event handler first checks the
 * item through the lucky block manager. It then rolls one random number against cumulative config
 * chances to pick at most one effect. The visuals run from repeating scheduler tasks that cancel
 * themselves when a counter runs out or their entity dies. Shared state is kept in two maps:
 * per-player sword cooldown times, and live special projectiles that each projectile task adds on
 * launch and removes when it ends.
 */
package com.github.velvimex.listeners;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.managers.LuckyBlockManager;
import com.github.velvimex.managers.OutcomeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.LargeFireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * Handles all item-related effects:
 * - Lucky Sword: Arrow stream, vampirism, blindness
 * - Lucky Bow: Explosive arrows, molten arrows, meteorite
 * - Lucky Potion: Mystery effects on throw
 *
 * This listener manages the complex visual effects for special items.
 */
public class ItemListener implements Listener {

    /**
     * Config, permissions and scheduling all go through this plugin instance, and every
     * BukkitRunnable here is tied to it.
     */
    private final PaperVelviMex plugin;
    /**
     * Used only to decide whether an item stack is the lucky sword, bow or potion.
     */
    private final LuckyBlockManager luckyBlockManager;
    /**
     * Used only on the potion path, to run a random outcome at the splash point.
     */
    private final OutcomeManager outcomeManager;

    // Track special projectiles
    private final Map<UUID, BowEffect> specialProjectiles;

    // Cooldown tracking for sword effects
    private final Map<UUID, Long> swordCooldowns;
    /**
     * Compared with elapsed wall-clock milliseconds in isOnSwordCooldown. The cooldown starts only
     * when an effect actually fires, so a hit that triggers nothing never blocks the next one.
     */
    private static final long SWORD_COOLDOWN_MS = 1000; // 1 second between proc chances

    /**
     * Bow effect types.
     */
    private enum BowEffect {
        /**
         * These constants are the values stored in specialProjectiles for a launched projectile;
         * the bow roll selects one and launchSpecialProjectile dispatches on it.
         */
        EXPLOSIVE,
        MOLTEN,
        METEORITE
    }

    /**
     * The managers are read once here, so the plugin must have created them before this listener
     * is built. Both maps are plain HashMaps; the handlers and the synchronous runTaskTimer tasks
     * that touch them all run on the server's main thread.
     */
    public ItemListener(PaperVelviMex plugin) {
        this.plugin = plugin;
        this.luckyBlockManager = plugin.getLuckyBlockManager();
        this.outcomeManager = plugin.getOutcomeManager();
        this.specialProjectiles = new HashMap<>();
        this.swordCooldowns = new HashMap<>();
    }

    // ==================== LUCKY SWORD ====================

    /**
     * Handles lucky sword hits with three possible effects:
     * - Arrow Stream (5% default): Rain of arrows
     * - Vampirism (5% default): Drain health
     * - Blindness (5% default): Blind and debuff enemy
     *
     * Effect plays before damage is dealt.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityDamage(@NotNull EntityDamageByEntityEvent event) {
        // Check if attacker is a player with lucky sword
        if (!(event.getDamager() instanceof Player attacker)) {
            // Only a direct melee hit by a player qualifies. Arrows from the arrow stream arrive
            // with the arrow as the damager, so they return here and cannot chain further sword
            // effects.
            return;
        }

        // Check if target is living entity
        if (!(event.getEntity() instanceof LivingEntity victim)) {
            return;
        }

        ItemStack weapon = attacker.getInventory().getItemInMainHand();
        if (!luckyBlockManager.isLuckySword(weapon)) {
            return;
        }

        // Permission check
        if (!attacker.hasPermission("velvimex.use.sword")) {
            return;
        }

        // Check cooldown
        if (isOnSwordCooldown(attacker)) {
            // During the cooldown the hit goes through as a normal attack, with no roll at all.
            return;
        }

        // Get configured chances
        double arrowChance = plugin.getConfig().getDouble("lucky-sword.arrow-stream-chance", 0.05);
        double vampirismChance = plugin.getConfig().getDouble("lucky-sword.vampirism-chance", 0.05);
        double blindnessChance = plugin.getConfig().getDouble("lucky-sword.blindness-chance", 0.05);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // One roll in [0, 1) picks at most one effect through cumulative bands. With the 0.05
        // defaults, 0.03 gives arrow stream, 0.07 gives vampirism, 0.12 gives blindness, and
        // anything from 0.15 up gives nothing. If the chances sum past 1, the later bands are cut
        // short; a zero chance makes its band empty.
        double roll = random.nextDouble();

        if (roll < arrowChance) {
            // Arrow Stream - plays before damage
            executeArrowStream(attacker, victim);
            setSwordCooldown(attacker);
        } else if (roll < arrowChance + vampirismChance) {
            // Vampirism - heal attacker
            executeVampirism(attacker, victim, event);
            setSwordCooldown(attacker);
        } else if (roll < arrowChance + vampirismChance + blindnessChance) {
            // Blindness - blind and debuff
            executeBlindness(attacker, victim);
            setSwordCooldown(attacker);
        }
        // If none trigger, sword works normally
    }

    /**
     * Executes arrow stream effect.
     * Spawns configured amount of arrows aimed at target.
     */
    private void executeArrowStream(@NotNull Player attacker, @NotNull LivingEntity victim) {
        World world = attacker.getWorld();
        // The eye location is captured once, so every arrow in the stream starts from where the
        // attacker stood at the moment of the hit, even if they move afterwards.
        Location attackerLoc = attacker.getEyeLocation();

        // Read as an int. A value of zero or less makes the task cancel on its first run, so no
        // arrows spawn.
        int arrowCount = plugin.getConfig().getInt("lucky-sword.arrow-count", 5);

        // Visual effects - before damage
        attacker.sendMessage(
                Component.text("⚔ ").color(NamedTextColor.GOLD)
                        .append(Component.text("Arrow Stream!").color(NamedTextColor.YELLOW)
                                .decoration(TextDecoration.BOLD, true))
        );

        // Play draw sound
        world.playSound(attackerLoc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.2f);

        // Spawn arrows over time
        new BukkitRunnable() {
            // Counts the arrows fired. It lives inside the anonymous runnable, so each stream
            // keeps its own count.
            int spawned = 0;

            @Override
            public void run() {
                // Stops after arrowCount arrows or as soon as the victim dies. With the default 5
                // and a 2-tick period, arrows leave on ticks 0, 2, 4, 6 and 8, and the task
                // cancels on tick 10.
                if (spawned >= arrowCount || victim.isDead()) {
                    cancel();
                    return;
                }

                // Calculate direction to target with some spread
                Location targetLoc = victim.getLocation().add(0, victim.getHeight() / 2, 0);
                // The aim is recomputed on each run from the victim's current mid-height, so later
                // arrows follow a moving victim. Normalizing gives a unit vector, which the spread
                // below nudges by up to 0.05 on each axis.
                Vector direction = targetLoc.toVector().subtract(attackerLoc.toVector()).normalize();

                // Add spread
                direction.add(new Vector(
                        (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.1,
                        (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.1,
                        (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.1
                ));

                // Spawn arrow
                Arrow arrow = world.spawn(attackerLoc.clone().add(direction.clone().multiply(0.5)), Arrow.class);
                arrow.setVelocity(direction.multiply(2.5));
                // Setting the shooter attributes the arrow hits to the attacker.
                arrow.setShooter(attacker);

                // Configure arrow
                arrow.setDamage(4.0);
                // Players cannot pick these arrows up, so the stream does not hand out ammunition.
                arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
                arrow.setGlowing(true);

                // Particle trail
                world.spawnParticle(Particle.CRIT, arrow.getLocation(), 5, 0.1, 0.1, 0.1, 0);

                // Sound
                world.playSound(arrow.getLocation(), Sound.ENTITY_ARROW_SHOOT, 0.5f, 1.5f);

                spawned++;
            }
        }.runTaskTimer(plugin, 0L, 2L); // Spawn every 2 ticks

        // Visual at attacker
        world.spawnParticle(Particle.SWEEP_ATTACK, attackerLoc, 1, 0, 0, 0, 0);
    }

    /**
     * Executes vampirism effect.
     * Heals attacker for configured amount.
     */
    private void executeVampirism(@NotNull Player attacker, @NotNull LivingEntity victim,
                                  @NotNull EntityDamageByEntityEvent event) {
        // The config value is in half-hearts. The chat line divides it by 2 with integer division,
        // so 6 shows as 3 hearts and 5 would show as 2.
        int healAmount = plugin.getConfig().getInt("lucky-sword.vampirism-heal", 6); // 3 hearts = 6 half-hearts

        // Heal attacker
        double currentHealth = attacker.getHealth();
        double maxHealth = attacker.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        // Capped at the attacker's max health attribute: at 18 of 20 health, a heal of 6 gives 20,
        // not 24.
        double newHealth = Math.min(currentHealth + healAmount, maxHealth);
        attacker.setHealth(newHealth);

        // Visual effects
        attacker.sendMessage(
                Component.text("❤ ").color(NamedTextColor.DARK_RED)
                        .append(Component.text("Vampirism! ").color(NamedTextColor.RED)
                                .decoration(TextDecoration.BOLD, true))
                        .append(Component.text("+" + (healAmount / 2) + " hearts").color(NamedTextColor.LIGHT_PURPLE))
        );

        World world = attacker.getWorld();
        Location attackerLoc = attacker.getLocation().add(0, 1, 0);
        // Both endpoints are lifted one block and captured once, so the particle stream below
        // travels between these fixed points even if either entity moves.
        Location victimLoc = victim.getLocation().add(0, 1, 0);

        // Blood absorption effect
        new BukkitRunnable() {
            int tick = 0;
            // Ten runs at one per tick make the stream last half a second at 20 ticks per second.
            final int duration = 10;

            @Override
            public void run() {
                if (tick >= duration) {
                    cancel();
                    return;
                }

                // Particle stream from victim to attacker
                double progress = (double) tick / duration;
                // Linear interpolation from victim toward attacker. Progress runs 0.0, 0.1 … 0.9,
                // so the last puff lands nine tenths of the way and never exactly on the attacker.
                Location particleLoc = victimLoc.clone().add(
                        (attackerLoc.getX() - victimLoc.getX()) * progress,
                        (attackerLoc.getY() - victimLoc.getY()) * progress,
                        (attackerLoc.getZ() - victimLoc.getZ()) * progress
                );

                // DUST needs its DustOptions data argument; red at size 1.0 is what colours the
                // stream.
                world.spawnParticle(Particle.DUST, particleLoc, 3, 0.1, 0.1, 0.1, 0,
                        new Particle.DustOptions(Color.RED, 1.0f));

                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Heal particles around attacker
        world.spawnParticle(Particle.HEART, attackerLoc.clone().add(0, 0.5, 0), 8, 0.5, 0.5, 0.5, 0);

        // Sounds
        world.playSound(attackerLoc, Sound.ENTITY_PLAYER_BURP, 1.0f, 0.5f);
        world.playSound(attackerLoc, Sound.ENTITY_WITCH_DRINK, 1.0f, 1.5f);
    }

    /**
     * Executes blindness effect.
     * Blinds victim and applies debuffs.
     */
    private void executeBlindness(@NotNull Player attacker, @NotNull LivingEntity victim) {
        // Apply blindness effect
        victim.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 0, false, true));
        // Durations are in ticks: blindness lasts 100 ticks (5 seconds) at amplifier 0, and
        // slowness lasts 60 ticks (3 seconds) at amplifier 1, which is level II. The false and
        // true arguments mark both effects as not ambient, with particles shown.
        victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1, false, true));

        // Visual effects
        attacker.sendMessage(
                Component.text("👁 ").color(NamedTextColor.DARK_PURPLE)
                        .append(Component.text("Blindness!").color(NamedTextColor.LIGHT_PURPLE)
                                .decoration(TextDecoration.BOLD, true))
        );

        // Only a player victim gets a chat message; mobs just receive the effects.
        if (victim instanceof Player victimPlayer) {
            victimPlayer.sendMessage(
                    Component.text("You've been blinded by a Lucky Sword!")
                            .color(NamedTextColor.DARK_PURPLE)
            );
        }

        World world = victim.getWorld();
        // The particles and sounds below are centred on the victim's eye height.
        Location victimLoc = victim.getEyeLocation();

        // Area effect
        world.spawnParticle(Particle.WITCH, victimLoc, 30, 0.5, 0.5, 0.5, 0.1);
        world.spawnParticle(Particle.SMOKE, victimLoc, 20, 0.3, 0.3, 0.3, 0.05);

        // Sounds
        world.playSound(victimLoc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.8f);
        world.playSound(victimLoc, Sound.ENTITY_ELDER_GUARDIAN_CURSE, 0.5f, 1.5f);
    }

    // ==================== LUCKY BOW ====================

    /**
     * Handles lucky bow shots with three possible effects:
     * - Explosive Arrow (10% default): Explosive projectile
     * - Molten Arrow (10% default): Lava projectile
     * - Meteorite (10% default): Meteor projectile
     *
     * Effect plays at launch, replacing the normal arrow.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBowShoot(@NotNull EntityShootBowEvent event) {
        // Mobs firing a lucky bow get no effects.
        if (!(event.getEntity() instanceof Player shooter)) {
            return;
        }

        ItemStack bow = event.getBow();
        // getBow can be null, so it is checked before the lucky-bow test.
        if (bow == null || !luckyBlockManager.isLuckyBow(bow)) {
            return;
        }

        // Permission check
        if (!shooter.hasPermission("velvimex.use.bow")) {
            return;
        }

        // Shots whose projectile is not an Arrow are left untouched.
        if (!(event.getProjectile() instanceof Arrow arrow)) {
            return;
        }

        // Determine which effect to apply
        double explosiveChance = plugin.getConfig().getDouble("lucky-bow.explosive-chance", 0.10);
        double moltenChance = plugin.getConfig().getDouble("lucky-bow.molten-chance", 0.10);
        double meteoriteChance = plugin.getConfig().getDouble("lucky-bow.meteorite-chance", 0.10);

        ThreadLocalRandom random = ThreadLocalRandom.current();
        // This uses the same cumulative banding as the sword. With the 0.10 defaults, 0.05 is
        // explosive, 0.15 molten, 0.25 meteorite, and 0.30 or above a normal shot.
        double roll = random.nextDouble();

        BowEffect effect = null;
        if (roll < explosiveChance) {
            effect = BowEffect.EXPLOSIVE;
        } else if (roll < explosiveChance + moltenChance) {
            effect = BowEffect.MOLTEN;
        } else if (roll < explosiveChance + moltenChance + meteoriteChance) {
            effect = BowEffect.METEORITE;
        }

        // A normal shot leaves the event uncancelled, so the vanilla arrow flies as usual.
        if (effect == null) {
            // Normal arrow
            return;
        }

        // Cancel normal arrow and launch special projectile
        event.setCancelled(true);

        // The replacement projectile starts from the shooter's eye, not from the arrow's spawn
        // point.
        Location spawnLoc = shooter.getEyeLocation();
        // The arrow's velocity already reflects how far the bow was drawn, so a weak draw also
        // gives a slow special projectile.
        Vector velocity = arrow.getVelocity();

        launchSpecialProjectile(shooter, spawnLoc, velocity, effect);
    }

    /**
     * Launches a special projectile based on the effect type.
     */
    private void launchSpecialProjectile(@NotNull Player shooter, @NotNull Location location,
                                         @NotNull Vector velocity, @NotNull BowEffect effect) {
        World world = location.getWorld();
        // Guards against a location with no world. Each launch method repeats the check, since it
        // reads the world from the same location.
        if (world == null) return;

        // The switch covers all three constants, so every effect that reaches here launches
        // something.
        switch (effect) {
            case EXPLOSIVE -> launchExplosiveArrow(shooter, location, velocity);
            case MOLTEN -> launchMoltenArrow(shooter, location, velocity);
            case METEORITE -> launchMeteoriteArrow(shooter, location, velocity);
        }
    }

    // ==================== EXPLOSIVE ARROW ====================

    /**
     * Launches a primed TNT as an explosive arrow.
     */
    private void launchExplosiveArrow(@NotNull Player shooter, @NotNull Location location,
                                      @NotNull Vector velocity) {
        World world = location.getWorld();
        if (world == null) return;

        // Visual indicator
        shooter.sendMessage(
                Component.text("💣 ").color(NamedTextColor.RED)
                        .append(Component.text("Explosive Arrow!").color(NamedTextColor.DARK_RED)
                                .decoration(TextDecoration.BOLD, true))
        );

        // Spawn primed TNT as projectile
        TNTPrimed tnt = (TNTPrimed) world.spawnEntity(location.add(velocity.clone().normalize()), EntityType.TNT);
        // Location.add changes the passed location in place, so both the TNT and the launch sounds
        // below sit one block ahead along the aim. multiply likewise changes the velocity vector
        // in place, and the TNT moves at 0.8 times the arrow's speed.
        tnt.setVelocity(velocity.multiply(0.8));
        // Sixty ticks is 3 seconds at 20 ticks per second. Primed TNT goes off when its fuse runs
        // out, not on contact.
        tnt.setFuseTicks(60); // 3 seconds fuse
        // Makes the shooter the recorded source of the TNT.
        tnt.setSource(shooter);

        // Check if destructive outcomes are enabled
        if (!plugin.isDestructiveOutcomesEnabled()) {
            // Reduce explosion power
            tnt.setYield(0.0f); // No block damage
        } else {
            // Yield is explosion power. With destructive outcomes on, 3.0 is used, a little below
            // vanilla TNT's 4.0.
            tnt.setYield(3.0f);
        }

        // Track for cleanup
        specialProjectiles.put(tnt.getUniqueId(), BowEffect.EXPLOSIVE);

        // Particle trail
        new BukkitRunnable() {
            @Override
            public void run() {
                // The trail task ends with the entity, and that is also when its entry leaves
                // specialProjectiles.
                if (tnt.isDead()) {
                    specialProjectiles.remove(tnt.getUniqueId());
                    cancel();
                    return;
                }

                // This runs every 2 ticks, so the trail is drawn ten times a second.
                world.spawnParticle(Particle.FLAME, tnt.getLocation(), 5, 0.1, 0.1, 0.1, 0.02);
                world.spawnParticle(Particle.SMOKE, tnt.getLocation(), 3, 0.1, 0.1, 0.1, 0.01);
            }
        }.runTaskTimer(plugin, 0L, 2L);

        // Launch sound
        world.playSound(location, Sound.ENTITY_TNT_PRIMED, 1.5f, 1.5f);
        world.playSound(location, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 0.8f);
    }

    // ==================== MOLTEN ARROW ====================

    /**
     * Launches a molten/lava arrow.
     */
    private void launchMoltenArrow(@NotNull Player shooter, @NotNull Location location,
                                   @NotNull Vector velocity) {
        World world = location.getWorld();
        if (world == null) return;

        // Visual indicator
        shooter.sendMessage(
                Component.text("🔥 ").color(NamedTextColor.GOLD)
                        .append(Component.text("Molten Arrow!").color(NamedTextColor.RED)
                                .decoration(TextDecoration.BOLD, true))
        );

        // Spawn falling magma block as projectile
        FallingBlock lavaBlock = world.spawnFallingBlock(
                location.add(velocity.clone().normalize()),
                Material.MAGMA_BLOCK.createBlockData()
        );
        // As with the TNT, add moves the spawn point one block ahead along the aim, and the block
        // flies at 1.2 times the arrow velocity.
        lavaBlock.setVelocity(velocity.multiply(1.2));
        // No item drops if the falling block breaks instead of placing.
        lavaBlock.setDropItem(false);
        lavaBlock.setHurtEntities(true);
        // Damage per block fallen applies only because hurtEntities is set just above.
        lavaBlock.setDamagePerBlock(5.0f);
        lavaBlock.setGlowing(true);

        // Track for cleanup
        UUID projectileId = lavaBlock.getUniqueId();
        // The id is copied into a local so the task can still remove the entry after the entity is
        // gone.
        specialProjectiles.put(projectileId, BowEffect.MOLTEN);

        // Lava particle trail
        new BukkitRunnable() {
            int tick = 0;
            // Seeded with the spawn position, so an impact still has a location if the block is
            // already dead on the first run.
            Location lastLoc = lavaBlock.getLocation();

            @Override
            public void run() {
                // Ends when the block is dead or once tick passes 200, which takes 201 runs at one
                // per tick, about 10 seconds. Either way the impact plays, so a block still in
                // flight at the limit also produces an impact at its last recorded spot.
                if (lavaBlock.isDead() || tick > 200) { // 10 second max
                    // Lava impact effect on landing
                    if (plugin.isDestructiveOutcomesEnabled()) {
                        createLavaImpact(lastLoc);
                    } else {
                        createFakeLavaImpact(lastLoc);
                    }
                    specialProjectiles.remove(projectileId);
                    cancel();
                    return;
                }

                // Updated only while the block is alive, so a landing impact uses the position
                // seen on the previous tick.
                lastLoc = lavaBlock.getLocation();

                // Particle trail
                world.spawnParticle(Particle.FLAME, lastLoc, 5, 0.2, 0.2, 0.2, 0.02);
                world.spawnParticle(Particle.LAVA, lastLoc, 2, 0.1, 0.1, 0.1, 0);
                world.spawnParticle(Particle.DRIPPING_LAVA, lastLoc, 3, 0.2, 0.2, 0.2, 0);

                // Check for entity collision (avoid shooter)
                lastLoc.getNearbyEntities(1.5, 1.5, 1.5).forEach(nearbyEntity -> {
                    // The nearby search repeats every tick. Each living entity within 1.5 blocks,
                    // other than the shooter, is set alight for 60 ticks and hit for 3 damage with
                    // the shooter as the source, on every tick the block stays close.
                    if (nearbyEntity instanceof LivingEntity living && nearbyEntity != shooter) {
                        living.setFireTicks(60);
                        living.damage(3.0, shooter);
                    }
                });

                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Launch sound
        world.playSound(location, Sound.ITEM_FIRECHARGE_USE, 1.5f, 0.8f);
        world.playSound(location, Sound.BLOCK_LAVA_POP, 1.0f, 1.2f);
    }

    /**
     * Creates a real lava impact when destructive outcomes are enabled.
     */
    private void createLavaImpact(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;

        // Create fire
        for (int x = -1; x <= 1; x++) {
            // Scans the 3×3 blocks at impact height around the landing point. Each air block gets
            // fire with probability 0.5, so about 4.5 of 9 on average if all are air.
            for (int z = -1; z <= 1; z++) {
                Location fireLoc = location.clone().add(x, 0, z);
                // Only air blocks are replaced, so existing blocks are never overwritten.
                if (fireLoc.getBlock().getType().isAir() && ThreadLocalRandom.current().nextDouble() < 0.5) {
                    fireLoc.getBlock().setType(Material.FIRE);
                }
            }
        }

        // Particles
        world.spawnParticle(Particle.LAVA, location, 30, 1.0, 0.5, 1.0, 0);
        world.playSound(location, Sound.BLOCK_LAVA_EXTINGUISH, 1.5f, 1.0f);
    }

    /**
     * Creates a fake lava impact without block changes.
     */
    private void createFakeLavaImpact(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;

        // Particles
        world.spawnParticle(Particle.LAVA, location, 50, 1.5, 0.5, 1.5, 0);
        // There are more particles over a wider spread than the real impact uses, standing in for
        // the fire that is not placed.
        world.spawnParticle(Particle.FLAME, location, 30, 1.0, 0.5, 1.0, 0.1);
        world.playSound(location, Sound.BLOCK_LAVA_EXTINGUISH, 1.5f, 1.0f);

        // Apply fire effect to nearby entities
        location.getNearbyEntities(3.0, 2.0, 3.0).forEach(entity -> {
            // The search box reaches 3 blocks horizontally and 2 vertically in each direction.
            // Every living entity inside, the shooter included, gets 80 ticks of fire and 5 damage
            // with no attacker set.
            if (entity instanceof LivingEntity living) {
                living.setFireTicks(80);
                living.damage(5.0);
            }
        });
    }

    // ==================== METEORITE ====================

    /**
     * Launches a meteorite projectile.
     */
    private void launchMeteoriteArrow(@NotNull Player shooter, @NotNull Location location,
                                      @NotNull Vector velocity) {
        World world = location.getWorld();
        if (world == null) return;

        // Visual indicator
        shooter.sendMessage(
                Component.text("☄ ").color(NamedTextColor.DARK_RED)
                        .append(Component.text("Meteorite!").color(NamedTextColor.RED)
                                .decoration(TextDecoration.BOLD, true))
        );

        // Spawn large fireball as meteorite
        LargeFireball fireball = (LargeFireball) world.spawnEntity(
                location.add(velocity.clone().normalize().multiply(2)),
                EntityType.FIREBALL
        );
        // The shooter is recorded as the fireball's source.
        fireball.setShooter(shooter);
        // The direction is set from a unit copy of the aim, leaving the vector itself for the
        // multiply below. The spawn point sits two blocks ahead, because add changes the location
        // in place, and the launch sounds play there too.
        fireball.setDirection(velocity.clone().normalize());
        fireball.setVelocity(velocity.multiply(0.5));

        // Set properties based on config
        if (plugin.isDestructiveOutcomesEnabled()) {
            // Destructive mode gives explosion power 2.0 with fire. The other branch sets power 0
            // and no fire.
            fireball.setYield(2.0f);
            fireball.setIsIncendiary(true);
        } else {
            fireball.setYield(0.0f);
            fireball.setIsIncendiary(false);
        }

        // Track for cleanup
        specialProjectiles.put(fireball.getUniqueId(), BowEffect.METEORITE);

        // Particle trail
        new BukkitRunnable() {
            @Override
            public void run() {
                // As with the TNT, the trail ends and the tracking entry is removed once the
                // fireball is gone.
                if (fireball.isDead()) {
                    specialProjectiles.remove(fireball.getUniqueId());
                    cancel();
                    return;
                }

                Location loc = fireball.getLocation();
                // Drawn every tick, which is denser than the TNT trail's 2-tick period.
                world.spawnParticle(Particle.FLAME, loc, 10, 0.3, 0.3, 0.3, 0.05);
                world.spawnParticle(Particle.SMOKE, loc, 5, 0.2, 0.2, 0.2, 0.02);
                world.spawnParticle(Particle.LAVA, loc, 3, 0.2, 0.2, 0.2, 0);
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // Launch sound
        world.playSound(location, Sound.ENTITY_GHAST_SHOOT, 1.5f, 0.5f);
        world.playSound(location, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.8f);
        world.playSound(location, Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 2.0f);
    }

    // ==================== LUCKY POTION ====================

    /**
     * Handles lucky potion splash effects.
     * Effect plays at the impact location and executes a random outcome.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPotionSplash(@NotNull PotionSplashEvent event) {
        ThrownPotion potion = event.getPotion();
        ItemStack potionItem = potion.getItem();

        // Every splash potion fires this event; only the lucky potion item continues.
        if (!luckyBlockManager.isLuckyPotion(potionItem)) {
            return;
        }

        // Potions thrown by dispensers or mobs have no player shooter, so they splash normally.
        if (!(potion.getShooter() instanceof Player thrower)) {
            return;
        }

        // Permission check
        if (!thrower.hasPermission("velvimex.use.potion")) {
            // Without permission the lucky potion still splashes with its vanilla effects, because
            // the event is not cancelled.
            return;
        }

        // Cancel vanilla splash effects
        event.setCancelled(true);

        // Captured before the delay so the outcome runs where the potion broke. Because of
        // ignoreCancelled, a splash already cancelled by an earlier listener never reaches this
        // handler.
        Location impactLoc = potion.getLocation();

        // Visual effect at impact location
        playPotionSplashEffects(impactLoc);

        // Announce
        thrower.sendMessage(
                Component.text("✦ ").color(NamedTextColor.GOLD)
                        .append(Component.text("Lucky Potion Activated!").color(NamedTextColor.YELLOW)
                                .decoration(TextDecoration.BOLD, true))
        );

        // Execute random outcome at impact location
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Runs 10 ticks (half a second) later on the main thread, after the splash visuals
            // have started. It uses the thrower captured at splash time, and the third argument is
            // passed as 0.
            outcomeManager.executeRandomOutcome(impactLoc, thrower, 0);
        }, 10L); // 0.5 second delay for visual effect
    }

    /**
     * Plays potion splash visual effects.
     */
    private void playPotionSplashEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;

        // Particles and the expanding ring are gated by the plugin's particle setting; the sounds
        // are gated separately below.
        if (plugin.isParticlesEnabled()) {
            // Mystical swirl effect
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, location, 50, 0.5, 0.5, 0.5, 0.3);
            world.spawnParticle(Particle.END_ROD, location, 30, 0.3, 0.3, 0.3, 0.1);

            // Swirling vortex effect
            world.spawnParticle(Particle.WITCH, location, 40, 0.5, 0.5, 0.5, 0.1);
            world.spawnParticle(Particle.ENCHANT, location, 60, 1.0, 1.0, 1.0, 0.5);

            // Expanding ring effect
            new BukkitRunnable() {
                double radius = 0.5;
                int tick = 0;

                @Override
                public void run() {
                    // The post-increment lets a ring be drawn while tick is 0 through 15, sixteen
                    // rings in all, and the cancel comes on the seventeenth run.
                    if (tick++ > 15) {
                        cancel();
                        return;
                    }

                    // Steps of π/8 place 16 particles on each ring.
                    for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 8) {
                        double x = Math.cos(angle) * radius;
                        double z = Math.sin(angle) * radius;
                        Location particleLoc = location.clone().add(x, 0.1, z);
                        world.spawnParticle(Particle.WITCH, particleLoc, 1, 0, 0, 0, 0);
                    }
                    // The radius grows by 0.3 per tick from 0.5, so the last ring drawn has radius
                    // 0.5 + 15 × 0.3 = 5.0 blocks.
                    radius += 0.3;
                }
            }.runTaskTimer(plugin, 0L, 1L);
        }

        if (plugin.isSoundsEnabled()) {
            // Magical activation sounds
            world.playSound(location, Sound.ENTITY_SPLASH_POTION_BREAK, 1.5f, 1.0f);
            world.playSound(location, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.5f);
            world.playSound(location, Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2.0f);
            world.playSound(location, Sound.BLOCK_BEACON_ACTIVATE, 0.8f, 1.5f);
        }
    }

    // ==================== COOLDOWN MANAGEMENT ====================

    /**
     * Checks if a player is on sword effect cooldown.
     */
    private boolean isOnSwordCooldown(@NotNull Player player) {
        Long lastUse = swordCooldowns.get(player.getUniqueId());
        // A player with no recorded time is never on cooldown.
        if (lastUse == null) {
            return false;
        }
        // Compares the elapsed wall-clock time with the 1000 ms window. If stamped at 10 000 ms, a
        // hit at 10 999 is still blocked and one at 11 000 is allowed.
        return System.currentTimeMillis() - lastUse < SWORD_COOLDOWN_MS;
    }

    /**
     * Sets a player on sword effect cooldown.
     */
    private void setSwordCooldown(@NotNull Player player) {
        // Stamps the current time, overwriting any earlier entry for the same player.
        swordCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Clears tracking data.
     */
    public void clearTracking() {
        // Empties both maps, so every player starts off cooldown again. Any trail task still
        // running later removes an id that is no longer present, which changes nothing.
        specialProjectiles.clear();
        swordCooldowns.clear();
    }
}
