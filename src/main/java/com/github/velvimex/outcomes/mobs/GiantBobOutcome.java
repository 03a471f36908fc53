/*
 * Spawns a hostile Giant boss near a location and runs its fight and death through scheduled
 * tasks. execute lifts the position to the first non-solid block and plays spawn effects. Twenty
 * ticks later, spawnBob creates the Giant, sets its attributes, effects and sword, aims it at the
 * triggering player and announces it. startBobBehavior then starts a per-tick timer that counts
 * runs to time ground pounds, roars and foot particles. When that timer sees the Giant dead with
 * no health left, it calls onBobDeath to drop the rewards.
 */
package com.github.velvimex.outcomes.mobs;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Giant;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Spawns a mini-boss Giant named Bob that has aggressive behavior:
 * - Ground pound attack that damages nearby players
 * - Roar that applies debuffs
 * - Enhanced health, speed and attack damage
 */
public class GiantBobOutcome extends AbstractOutcome {
    
    /**
     * Weight passed to the superclass constructor along with the id and two flags; how it is
     * weighed against other outcomes is decided outside this class.
     */
    private static final int DEFAULT_WEIGHT = 30;
    
    /**
     * Used both as the max-health base value and as the starting health, so the Giant spawns at
     * full health of 100 points.
     */
    private static final double BOB_HEALTH = 100.0;
    /**
     * announceBob scales its random index by the array length, so entries can be added or removed
     * without changing other code.
     */
    private static final String[] BOB_QUOTES = {
            "BOB SMASH!",
            "BOB HUNGRY!",
            "BOB WANT FRIEND!",
            "BOB NOT LIKE TINY HUMAN!",
            "WHY YOU WAKE BOB?!"
    };
    
    public GiantBobOutcome(@NotNull PaperVelviMex plugin) {
        super(plugin, "giant_bob", DEFAULT_WEIGHT, false, false);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        // A location with no world has nowhere to spawn, so the outcome does nothing at all.
        World world = location.getWorld();
        if (world == null) return;
        
        // Find a safe spawn location above the block
        Location spawnLoc = location.clone().add(0.5, 2, 0.5);
        // The position is centred on the block by the 0.5 offsets and starts two blocks up. For
        // example, a block corner at y 64 starts the search at y 66.
        spawnLoc = findSafeGiantSpawn(spawnLoc);
        
        // Boss spawn effects
        playBossSpawnEffects(spawnLoc);
        
        // Delay spawn for dramatic effect
        final Location finalSpawnLoc = spawnLoc;
        // The result goes into a final local because spawnLoc is reassigned and a lambda can only
        // capture effectively final variables. Twenty ticks is one second at the normal tick rate,
        // so the effects play before the Giant appears.
        runDelayed(() -> spawnBob(finalSpawnLoc, player), 20L); // 1 second delay
    }
    
    /**
     * Tries offsets 0 to 14 above base, keeping x and z, and returns the first position whose
     * block is not solid. For example, with solid blocks at 66 and 67 and base at 66, it returns y
     * 68.
     */
    @NotNull
    private Location findSafeGiantSpawn(@NotNull Location base) {
        // Each height is computed from base.getY(), so the scan moves a copy and leaves base
        // unchanged during the loop.
        Location test = base.clone();
        // Move up to the first non-solid block
        for (int y = 0; y < 15; y++) {
            test.setY(base.getY() + y);
            if (!test.getBlock().getType().isSolid()) {
                return test;
            }
        }
        // Reached only when all 15 checked blocks are solid.
        return base.add(0, 3, 0); // Fallback
    }
    
    /**
     * This runs a second after execute on a delayed task, so the world is checked again before
     * spawning.
     */
    private void spawnBob(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;
        
        // The cast holds because the entity is spawned with EntityType.GIANT.
        Giant bob = (Giant) world.spawnEntity(location, EntityType.GIANT);
        
        configureBob(bob);
        // Targeting comes after configuration, so the Giant heads for the player who triggered the
        // outcome.
        bob.setTarget(player);
        
        // Announce Bob's arrival
        announceBob(player, bob);
        
        // Start special behavior
        startBobBehavior(bob);
    }
    
    private void configureBob(@NotNull Giant bob) {
        // Name and appearance
        bob.customName(Component.text("★ BOB THE GIANT ★")
                .color(NamedTextColor.DARK_RED)
                .decoration(TextDecoration.BOLD, true));
        bob.setCustomNameVisible(true);
        
        // Enhanced health
        AttributeInstance healthAttr = bob.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // The base value is raised before setHealth because setHealth rejects values above the
        // current maximum. Reversing these two calls would fail for any value above the old
        // maximum.
        if (healthAttr != null) {
            healthAttr.setBaseValue(BOB_HEALTH);
            bob.setHealth(BOB_HEALTH);
        }
        
        // Movement speed
        AttributeInstance speedAttr = bob.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
        if (speedAttr != null) {
            speedAttr.setBaseValue(0.35);
        }
        
        // Enhanced attack
        AttributeInstance attackAttr = bob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (attackAttr != null) {
            // Sets the base attack damage to 15, which the sword given in equipBob then adds to.
            attackAttr.setBaseValue(15.0); // Much more damage
        }
        
        // Add fire resistance and glowing
        bob.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 
                Integer.MAX_VALUE, 0, false, false));
        // Both effects last Integer.MAX_VALUE ticks, which does not run out in practice, at
        // amplifier 0. The two false flags make them non-ambient and hide their particles.
        bob.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 
                Integer.MAX_VALUE, 0, false, false));
        
        // Stay around
        bob.setRemoveWhenFarAway(false);
        // With setRemoveWhenFarAway(false), this keeps the Giant from despawning when players move
        // away and lets it be saved with its chunk.
        bob.setPersistent(true);
        
        // Equip with an iron sword
        equipBob(bob);
    }
    
    private void equipBob(@NotNull Giant bob) {
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        ItemMeta swordMeta = sword.getItemMeta();
        if (swordMeta != null) {
            swordMeta.displayName(Component.text("Bob's Smasher")
                    .color(NamedTextColor.RED)
                    .decoration(TextDecoration.BOLD, true));
            sword.setItemMeta(swordMeta);
        }
        bob.getEquipment().setItemInMainHand(sword);
        // A drop chance of 1.0 makes the named sword always drop when the Giant dies, on top of
        // the rewards from onBobDeath.
        bob.getEquipment().setItemInMainHandDropChance(1.0f);
    }
    
    /**
     * Math.random() is in [0, 1), so the index runs from 0 to length minus 1. With five quotes,
     * 0.99 gives index 4.
     */
    private void announceBob(@NotNull Player player, @NotNull Giant bob) {
        // Random quote
        String quote = BOB_QUOTES[(int)(Math.random() * BOB_QUOTES.length)];
        
        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("☠ ")
                .color(NamedTextColor.DARK_RED)
                .append(Component.text("BOB HAS AWAKENED!")
                        .color(NamedTextColor.RED)
                        .decoration(TextDecoration.BOLD, true)));
        player.sendMessage(Component.text("  \"" + quote + "\"")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.empty());
        
        // Warn nearby players
        for (Player nearby : bob.getLocation().getNearbyPlayers(50)) {
            // The target player can be within 50 blocks and already got the full announcement, so
            // this skips them by reference.
            if (nearby != player) {
                nearby.sendMessage(Component.text("☠ A Giant has spawned nearby!")
                        .color(NamedTextColor.YELLOW));
            }
        }
    }
    
    /**
     * The timer first runs after 20 ticks and then runs every tick. tick counts the runs, so the
     * first ground pound comes on run 100, about five seconds in. On run 200 the ground pound and
     * the roar fire in the same run, ground pound first.
     */
    private void startBobBehavior(@NotNull Giant bob) {
        new BukkitRunnable() {
            int tick = 0;
            
            @Override
            public void run() {
                if (bob.isDead()) {
                    // Only a killed Bob drops his loot, not one that was removed
                    if (bob.getHealth() <= 0) {
                        onBobDeath(bob.getLocation());
                    }
                    // The timer is cancelled on any death, killed or removed, so it stops working
                    // on the gone entity.
                    cancel();
                    return;
                }
                
                tick++;
                
                // Every 5 seconds, perform ground pound
                if (tick % 100 == 0) {
                    performGroundPound(bob);
                }
                
                // Every 10 seconds, perform roar
                if (tick % 200 == 0) {
                    performRoar(bob);
                }
                
                // Passive particles
                if (tick % 10 == 0) {
                    Location footLoc = bob.getLocation();
                    playParticles(footLoc, Particle.BLOCK, 10, 0.5, 0.1, 0.5);
                }
            }
        }.runTaskTimer(plugin, 20L, 1L); // 1 second initial delay
    }
    
    /**
     * Every player within 5 blocks takes 5 damage credited to the Giant and is then flung away
     * from it.
     */
    private void performGroundPound(@NotNull Giant bob) {
        Location loc = bob.getLocation();
        World world = loc.getWorld();
        if (world == null) return;
        
        // Shockwave effect
        playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 0.5f);
        playParticles(loc, Particle.EXPLOSION, 5, 2, 0.5, 2);
        
        // Damage and knockback nearby players
        for (Player nearby : loc.getNearbyPlayers(5)) {
            // For the knockback, the direction from the Giant to the player is normalised and
            // scaled to 1.5. The Y component is then overwritten with 0.5, so players are thrown
            // outward and upward whatever their height difference. For example, a player due east
            // ends up with a velocity of (1.5, 0.5, 0).
            nearby.damage(5.0, bob);
            
            // Strong knockback
            nearby.setVelocity(nearby.getLocation().toVector()
                    .subtract(loc.toVector())
                    .normalize()
                    .multiply(1.5)
                    .setY(0.5));
            
            nearby.sendMessage(Component.text("Bob ground pounds you!")
                    .color(NamedTextColor.RED));
        }
    }
    
    /**
     * Players within 15 blocks get Slowness for 40 ticks (two seconds) at amplifier 1, which is
     * Slowness II. Roars are 200 ticks apart, so the slowness ends long before the next roar.
     */
    private void performRoar(@NotNull Giant bob) {
        Location loc = bob.getLocation();
        
        // Roar sound
        playSound(loc, Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 0.3f);
        playSound(loc, Sound.ENTITY_RAVAGER_ROAR, 1.5f, 0.5f);
        
        // Apply slowness to nearby players
        for (Player nearby : loc.getNearbyPlayers(15)) {
            nearby.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 1));
            nearby.sendMessage(Component.text("Bob's roar terrifies you!")
                    .color(NamedTextColor.YELLOW));
        }
    }
    
    /**
     * Drops fixed rewards and the named trophy at the death position; dropItemNaturally adds a
     * small random offset to each drop. The defeat message goes to all players within 50 blocks,
     * not only the target.
     */
    private void onBobDeath(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;
        
        // Death effects
        playSound(location, Sound.UI_TOAST_CHALLENGE_COMPLETE, 2.0f, 1.0f);
        playParticles(location, Particle.TOTEM_OF_UNDYING, 100, 2, 2, 2);
        
        // Drop rewards
        world.dropItemNaturally(location, new ItemStack(Material.DIAMOND, 5));
        world.dropItemNaturally(location, new ItemStack(Material.GOLD_BLOCK, 10));
        world.dropItemNaturally(location, new ItemStack(Material.EXPERIENCE_BOTTLE, 32));
        
        // Special trophy
        ItemStack bobsHeart = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = bobsHeart.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("Bob's Heart")
                    .color(NamedTextColor.RED)
                    .decoration(TextDecoration.BOLD, true));
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text("A trophy from defeating Bob")
                    .color(NamedTextColor.GRAY)
                    .decoration(TextDecoration.ITALIC, true));
            meta.lore(lore);
            bobsHeart.setItemMeta(meta);
        }
        world.dropItemNaturally(location, bobsHeart);
        
        // Notify nearby players
        for (Player nearby : location.getNearbyPlayers(50)) {
            nearby.sendMessage(Component.text("✦ BOB HAS BEEN DEFEATED! ✦")
                    .color(NamedTextColor.GREEN)
                    .decoration(TextDecoration.BOLD, true));
        }
    }
    
    /**
     * Checks the plugin's particle and sound toggles itself before calling the world directly.
     */
    private void playBossSpawnEffects(@NotNull Location location) {
        World world = location.getWorld();
        if (world == null) return;
        
        if (plugin.isParticlesEnabled()) {
            // Dramatic spawn particles
            world.spawnParticle(Particle.FLAME, location, 100, 2, 2, 2, 0.1);
            world.spawnParticle(Particle.SMOKE, location, 50, 1, 1, 1, 0.1);
            world.spawnParticle(Particle.LAVA, location, 20, 1, 1, 1, 0);
        }
        
        if (plugin.isSoundsEnabled()) {
            world.playSound(location, Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
            world.playSound(location, Sound.AMBIENT_CAVE, 1.0f, 0.5f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "Bob the Giant";
    }
    
    @Override
    public int getLuckModifier() {
        // A luck modifier of -40, paired with isPositive returning false below.
        return -40;
    }
    
    @Override
    public boolean isPositive() {
        return false;
    }
}
