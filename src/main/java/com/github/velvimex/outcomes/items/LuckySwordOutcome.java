/*
 * Drops a single glowing, named sword above a broken lucky block and announces it in chat. execute
 * plays a one-off burst of particles and sounds first. It then takes the sword item from the
 * plugin's lucky block manager and launches it gently upward. Two repeating per-tick tasks run on
 * their own schedules: an orbit of particles around the dropped item and a narrowing spiral at the
 * block. A world-less location makes the outcome do nothing.
 */
package com.github.velvimex.outcomes.items;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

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

public class LuckySwordOutcome extends AbstractOutcome {

    private static final int DEFAULT_WEIGHT = 8;

    public LuckySwordOutcome(PaperVelviMex plugin) {
        super(plugin, "lucky_sword_drop", DEFAULT_WEIGHT, true, false);
    }

    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        if (world == null) return;

        Location center = getBlockCenter(location);

        playLegendaryEffects(center);

        ItemStack luckySword = plugin.getLuckyBlockManager().createLuckySword();
        spawnLegendaryItem(center, luckySword, world);

        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            .color(NamedTextColor.GOLD));
        player.sendMessage(Component.text("  ⚔ LEGENDARY WEAPON ⚔")
            .color(NamedTextColor.YELLOW)
            .decoration(TextDecoration.BOLD, true));
        player.sendMessage(Component.text("  You found the Lucky Sword!")
            .color(NamedTextColor.WHITE));
        player.sendMessage(Component.text("  Strike enemies for random effects!")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, true));
        player.sendMessage(Component.text("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
            .color(NamedTextColor.GOLD));
        player.sendMessage(Component.empty());
    }

    private void spawnLegendaryItem(@NotNull Location center, @NotNull ItemStack item, @NotNull World world) {
        // The sword starts 1.5 above the block centre and gets only a small upward push, so it
        // rises briefly and then falls straight back.
        Location spawnLoc = center.clone().add(0, 1.5, 0);
        Item droppedItem = world.dropItem(spawnLoc, item);

        droppedItem.setVelocity(new Vector(0, 0.3, 0));
        droppedItem.setGlowing(true);
        // The custom name is shown above the dropped item so players can pick out the sword on the
        // ground.
        droppedItem.setCustomNameVisible(true);
        droppedItem.customName(Component.text("✦ Lucky Sword ✦")
            .color(NamedTextColor.GOLD)
            .decoration(TextDecoration.BOLD, true));

        // The pickup delay is 40 ticks, twice the potions' delay, which keeps the sword on display
        // a little longer.
        droppedItem.setPickupDelay(40);

        new BukkitRunnable() {
            double angle = 0;
            int tick = 0;

            @Override
            public void run() {
                // Unlike the potion trail, landing does not end this task. It runs until the item
                // is gone or until 61 calls have passed.
                if (droppedItem.isDead() || tick > 60) {
                    cancel();
                    return;
                }

                Location itemLoc = droppedItem.getLocation();

                for (int i = 0; i < 2; i++) {
                    // Adding i times pi puts the two particles on opposite sides of a circle of
                    // radius 0.5. With angle rising by pi/8 each tick, the pair makes a full turn
                    // every 16 ticks.
                    double offsetAngle = angle + (i * Math.PI);
                    double x = Math.cos(offsetAngle) * 0.5;
                    double z = Math.sin(offsetAngle) * 0.5;

                    Location particleLoc = itemLoc.clone().add(x, 0.3, z);
                    world.spawnParticle(Particle.ENCHANT, particleLoc, 1, 0, 0, 0, 0);
                }

                // The test runs before tick is incremented, so the end-rod sparkle fires on ticks
                // 0, 5, 10 and so on.
                if (tick % 5 == 0) {
                    world.spawnParticle(Particle.END_ROD, itemLoc, 2, 0.1, 0.1, 0.1, 0.02);
                }

                angle += Math.PI / 8;
                tick++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void playLegendaryEffects(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null) return;

        if (plugin.isParticlesEnabled()) {
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, center, 75, 0.5, 0.5, 0.5, 0.4);

            // A vertical column of crit particles about 2 blocks tall, at steps of 0.1.
            for (double y = 0; y < 2; y += 0.1) {
                Location particleLoc = center.clone().add(0, y, 0);
                world.spawnParticle(Particle.CRIT, particleLoc, 2, 0.05, 0, 0.05, 0);
            }

            // A short horizontal bar of crit particles crosses the column at height 0.7, spanning
            // about 0.3 to each side.
            for (double x = -0.3; x <= 0.3; x += 0.1) {
                Location particleLoc = center.clone().add(x, 0.7, 0);
                world.spawnParticle(Particle.CRIT, particleLoc, 1, 0, 0, 0, 0);
            }

            new BukkitRunnable() {
                double angle = 0;
                double y = 0;
                int tick = 0;

                @Override
                public void run() {
                    // The post-increment allows 31 spiral steps, with y going from 0 to about 3.0.
                    if (tick++ > 30) {
                        cancel();
                        return;
                    }

                    // The radius shrinks as the spiral climbs, from 1 at y 0 to 0.5 at y 1.5 and
                    // to about 0 near y 3. At pi/4 per tick, each loop takes 8 ticks.
                    double x = Math.cos(angle) * (1 - y/3);
                    double z = Math.sin(angle) * (1 - y/3);

                    Location particleLoc = center.clone().add(x, y, z);
                    world.spawnParticle(Particle.WITCH, particleLoc, 1, 0, 0, 0, 0);

                    angle += Math.PI / 4;
                    y += 0.1;
                }
            }.runTaskTimer(plugin, 0L, 1L);
        }

        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.2F);
            world.playSound(center, Sound.ITEM_TRIDENT_RETURN, 1.5F, 0.8F);
            world.playSound(center, Sound.BLOCK_ANVIL_USE, 0.8F, 1.5F);
            world.playSound(center, Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 0.8F);
        }
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return "Lucky Sword";
    }

    @Override
    public int getLuckModifier() {
        return 85;
    }
}
