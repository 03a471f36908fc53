/*
 * Drops a handful of lucky potions from a broken lucky block and announces the find in chat. The
 * drop count is rolled once in execute, and every potion is spawned on its own delay so the throws
 * come one after another. Each potion is flung out in a random direction and given a particle
 * trail that follows it until it lands. A burst of particles and sounds around the block centre
 * plays once, before the drops start. The potion items come from the plugin's lucky block manager.
 */
package com.github.velvimex.outcomes.items;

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
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class LuckyPotionOutcome extends AbstractOutcome {

    private static final int DEFAULT_WEIGHT = 12;

    public LuckyPotionOutcome(PaperVelviMex plugin) {
        super(plugin, "lucky_potion_drop", DEFAULT_WEIGHT, true, false);
    }

    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        // Nothing here can run without a world, so the outcome quietly does nothing, with no
        // effects and no message.
        World world = location.getWorld();
        if (world == null) return;

        Location center = getBlockCenter(location);

        playMagicalEffects(center);

        // The upper bound is exclusive, so the count is 3, 4 or 5. The same number is shown in the
        // chat message below.
        int potionCount = ThreadLocalRandom.current().nextInt(3, 6);
        for (int i = 0; i < potionCount; i++) {
            // The lambda needs an effectively final copy of the loop counter, which it uses for
            // the sound pitch.
            int index = i;
            // Drops are staggered by index times 5, so with 4 potions the delays are 0, 5, 10 and
            // 15.
            runDelayed(() -> spawnPotionWithEffect(center, world, index), i * 5L);
        }

        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            .color(NamedTextColor.LIGHT_PURPLE));
        player.sendMessage(Component.text("  ⚗ MAGICAL DISCOVERY ⚗")
            .color(NamedTextColor.DARK_PURPLE)
            .decoration(TextDecoration.BOLD, true));
        player.sendMessage(Component.text("  You found " + potionCount + " Lucky Potions!")
            .color(NamedTextColor.WHITE));
        player.sendMessage(Component.text("  Throw to trigger random outcomes!")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            .color(NamedTextColor.LIGHT_PURPLE));
        player.sendMessage(Component.empty());
    }

    /**
     * Spawns one potion just above the block centre and gives it a random outward toss. It also
     * starts a per-tick trail that stops when the item lands, disappears or has run 41 times.
     */
    private void spawnPotionWithEffect(@NotNull Location center, @NotNull World world, int index) {
        ItemStack luckyPotion = plugin.getLuckyBlockManager().createLuckyPotion();

        // A random value in [0,1) minus 0.5, times 0.5, keeps each horizontal offset within ±0.25
        // of the centre.
        double offsetX = (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.5;
        double offsetZ = (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.5;

        Location spawnLoc = center.clone().add(offsetX, 1.2, offsetZ);
        Item droppedItem = world.dropItem(spawnLoc, luckyPotion);

        double angle = ThreadLocalRandom.current().nextDouble() * Math.PI * 2;
        // The horizontal speed falls between 0.2 and 0.35 and follows a random compass angle. The
        // upward part is 0.4 to 0.6, so every potion arcs upward before it falls.
        double speed = 0.2 + ThreadLocalRandom.current().nextDouble() * 0.15;
        droppedItem.setVelocity(new Vector(
            Math.cos(angle) * speed,
            0.4 + ThreadLocalRandom.current().nextDouble() * 0.2,
            Math.sin(angle) * speed
        ));

        droppedItem.setGlowing(true);
        // The item cannot be picked up for 20 ticks, which lets the toss play out before a nearby
        // player grabs it.
        droppedItem.setPickupDelay(20);

        new BukkitRunnable() {
            int tick = 0;

            @Override
            public void run() {
                // tick is checked before it is incremented, so the trail runs for ticks 0 to 40
                // and stops on the 42nd call at the latest. Landing stops it earlier.
                if (droppedItem.isDead() || droppedItem.isOnGround() || tick > 40) {
                    // A final, larger puff marks where the potion settled. A despawned or
                    // collected item gets none.
                    if (!droppedItem.isDead()) {
                        Location itemLoc = droppedItem.getLocation();
                        world.spawnParticle(Particle.WITCH, itemLoc, 10, 0.2, 0.1, 0.2, 0.05);
                    }
                    cancel();
                    return;
                }

                Location itemLoc = droppedItem.getLocation();
                world.spawnParticle(Particle.WITCH, itemLoc, 2, 0.1, 0.1, 0.1, 0.02);
                world.spawnParticle(Particle.DRAGON_BREATH, itemLoc, 1, 0.05, 0.05, 0.05, 0.01);

                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);

        // The pitch rises with the drop order, for example 1.0, 1.1, 1.2 and 1.3 for four potions.
        playSound(spawnLoc, Sound.ENTITY_WITCH_THROW, 0.7F, 1.0F + (index * 0.1F));
    }

    private void playMagicalEffects(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null) return;

        // Particles and sounds each follow their own plugin setting, so either can be turned off
        // alone.
        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.WITCH, center, 60, 0.5, 0.5, 0.5, 0.1);
            world.spawnParticle(Particle.DRAGON_BREATH, center, 40, 0.4, 0.4, 0.4, 0.05);
            world.spawnParticle(Particle.END_ROD, center, 25, 0.3, 0.3, 0.3, 0.05);

            new BukkitRunnable() {
                int tick = 0;

                @Override
                public void run() {
                    // The post-increment lets bubbles appear on 31 calls. The check below then
                    // sees the new values 5, 10 and so on up to 30, giving six breath puffs.
                    if (tick++ > 30) {
                        cancel();
                        return;
                    }

                    for (int i = 0; i < 3; i++) {
                        double x = (Math.random() - 0.5) * 0.8;
                        double z = (Math.random() - 0.5) * 0.8;
                        Location bubbleLoc = center.clone().add(x, Math.random() * 0.5, z);
                        world.spawnParticle(Particle.WITCH, bubbleLoc, 1, 0, 0.1, 0, 0.02);
                    }

                    if (tick % 5 == 0) {
                        world.spawnParticle(Particle.DRAGON_BREATH, center.clone().add(0, 0.5, 0), 5, 0.2, 0.1, 0.2, 0.02);
                    }
                }
            }.runTaskTimer(plugin, 0L, 1L);

            // A flat ring of enchant particles, radius 1 and just above the centre, placed at
            // steps of pi/16 around the circle.
            for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 16) {
                double x = Math.cos(angle) * 1;
                double z = Math.sin(angle) * 1;
                Location circleLoc = center.clone().add(x, 0.1, z);
                world.spawnParticle(Particle.ENCHANT, circleLoc, 2, 0.05, 0, 0.05, 0);
            }
        }

        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.ENTITY_WITCH_AMBIENT, 1.0F, 1.2F);
            world.playSound(center, Sound.BLOCK_BREWING_STAND_BREW, 1.5F, 1.0F);
            world.playSound(center, Sound.ENTITY_PLAYER_LEVELUP, 0.8F, 1.5F);
            world.playSound(center, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0F, 1.3F);
        }
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return "Lucky Potions";
    }

    @Override
    public int getLuckModifier() {
        return 70;
    }
}
