/*
 * Runs a reward outcome that shows a full enchanted netherite armour set on a glowing armor stand
 * and then drops the set for the player. execute builds the four pieces, starts the burst and
 * spiral effects, spawns and animates the stand, and sends a framed chat message. The order of the
 * armour list (helmet, chestplate, leggings, boots) is what spawnArmorDisplay relies on to fill
 * slots by index. Three timed parts share the same 60-tick span: the spin-and-float animation, the
 * 12-step particle spiral fired every 5 ticks, and the delayed task that drops the worn armour and
 * removes the stand.
 */
package com.github.velvimex.outcomes.items;

import com.github.velvimex.PaperVelviMex;
import com.github.velvimex.outcomes.AbstractOutcome;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class NetheriteArmorOutcome extends AbstractOutcome {
    
    private static final int DEFAULT_WEIGHT = 10;
    
    public NetheriteArmorOutcome(PaperVelviMex plugin) {
        super(plugin, "netherite_armor", DEFAULT_WEIGHT, true, false);
    }
    
    @Override
    public void execute(@NotNull Location location, @NotNull Player player) {
        World world = location.getWorld();
        // Without a world there is nowhere to spawn the stand or play effects, so the outcome does
        // nothing at all, not even the chat message.
        if (world == null) return;
        
        Location center = getBlockCenter(location);
        
        // Create enchanted netherite armor set
        List<ItemStack> armorPieces = createEnchantedArmorSet();
        
        // Play dramatic effects
        playLegendaryEffects(center);
        
        // Spawn armor display
        spawnArmorDisplay(center, armorPieces, player);
        
        // Send victory message
        player.sendMessage(Component.empty());
        player.sendMessage(Component.text("═══════════════════════════════════")
            .color(NamedTextColor.DARK_PURPLE));
        player.sendMessage(Component.text("  ★ LEGENDARY FIND ★")
            .color(NamedTextColor.LIGHT_PURPLE)
            .decoration(TextDecoration.BOLD, true));
        player.sendMessage(Component.text("  Full Netherite Armor Set!")
            .color(NamedTextColor.DARK_AQUA));
        player.sendMessage(Component.text("═══════════════════════════════════")
            .color(NamedTextColor.DARK_PURPLE));
        player.sendMessage(Component.empty());
    }
    
    @NotNull
    private List<ItemStack> createEnchantedArmorSet() {
        // The order of the four adds below matters: spawnArmorDisplay puts index 0 on the head, 1
        // on the chest, 2 on the legs and 3 on the feet.
        List<ItemStack> armor = new ArrayList<>();
        
        // Protection IV Netherite Helmet
        armor.add(createArmorPiece(Material.NETHERITE_HELMET, "Lucky Netherite Helmet"));
        
        // Protection IV Netherite Chestplate  
        armor.add(createArmorPiece(Material.NETHERITE_CHESTPLATE, "Lucky Netherite Chestplate"));
        
        // Protection IV Netherite Leggings
        armor.add(createArmorPiece(Material.NETHERITE_LEGGINGS, "Lucky Netherite Leggings"));
        
        // Feather Falling IV Netherite Boots
        armor.add(createArmorPiece(Material.NETHERITE_BOOTS, "Lucky Netherite Boots"));
        
        return armor;
    }
    
    @NotNull
    private ItemStack createArmorPiece(@NotNull Material material, @NotNull String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        // If the item has no meta, the piece is returned as a plain item with no name, lore or
        // enchantments.
        if (meta != null) {
            // Set custom name
            meta.displayName(Component.text(name)
                .color(NamedTextColor.DARK_PURPLE)
                .decoration(TextDecoration.ITALIC, false)
                .decoration(TextDecoration.BOLD, true));
            
            // Add lore
            List<Component> lore = new ArrayList<>();
            lore.add(Component.empty());
            lore.add(Component.text("★ From the Lucky Block ★")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.ITALIC, true));
            lore.add(Component.empty());
            meta.lore(lore);
            
            // Add enchantments based on piece
            meta.addEnchant(Enchantment.PROTECTION, 4, true);
            meta.addEnchant(Enchantment.UNBREAKING, 3, true);
            meta.addEnchant(Enchantment.MENDING, 1, true);
            
            if (material == Material.NETHERITE_HELMET) {
                meta.addEnchant(Enchantment.RESPIRATION, 3, true);
                meta.addEnchant(Enchantment.AQUA_AFFINITY, 1, true);
            } else if (material == Material.NETHERITE_BOOTS) {
                meta.addEnchant(Enchantment.FEATHER_FALLING, 4, true);
                meta.addEnchant(Enchantment.DEPTH_STRIDER, 3, true);
                meta.addEnchant(Enchantment.SOUL_SPEED, 3, true);
            } else if (material == Material.NETHERITE_CHESTPLATE) {
                meta.addEnchant(Enchantment.THORNS, 3, true);
            }
            
            // The meta is edited as a separate object, so the name, lore and enchantments reach
            // the item only when the meta is written back here.
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    private void spawnArmorDisplay(@NotNull Location center, @NotNull List<ItemStack> armorPieces, 
                                  @NotNull Player player) {
        World world = center.getWorld();
        if (world == null) return;
        
        // Spawn armor stand
        Location standLoc = center.clone().subtract(0, 0.5, 0);
        // The stand sits half a block below the block centre. Gravity is turned off next, so the
        // animation's teleports alone decide its height.
        ArmorStand armorStand = (ArmorStand) world.spawnEntity(standLoc, EntityType.ARMOR_STAND);
        
        // Configure armor stand
        armorStand.setVisible(true);
        armorStand.setGravity(false);
        // Making the stand invulnerable keeps ordinary damage from killing it before the delayed
        // drop, which is skipped entirely if the stand is dead.
        armorStand.setInvulnerable(true);
        armorStand.setBasePlate(false);
        armorStand.setArms(true);
        armorStand.setGlowing(true);
        armorStand.setCustomNameVisible(true);
        armorStand.customName(Component.text("★ LEGENDARY ARMOR ★")
            .color(NamedTextColor.LIGHT_PURPLE)
            .decoration(TextDecoration.BOLD, true));
        
        // Equip armor pieces
        if (armorPieces.size() >= 4) {
            // Equipment is set only when at least four pieces exist. With fewer, the stand stays
            // bare and the delayed task later finds only air to drop.
            armorStand.getEquipment().setHelmet(armorPieces.get(0));
            armorStand.getEquipment().setChestplate(armorPieces.get(1));
            armorStand.getEquipment().setLeggings(armorPieces.get(2));
            armorStand.getEquipment().setBoots(armorPieces.get(3));
        }
        
        // Animate armor stand
        animateArmorStand(armorStand);
        
        // Remove after delay and drop items
        runDelayed(() -> {
            // A removed or killed stand yields nothing: no drops, no sound and no particles.
            if (!armorStand.isDead()) {
                // Drops spawn 1.5 blocks above the stand's feet, roughly at the height of the worn
                // set. They are read from the stand's equipment rather than the original list.
                Location dropLoc = armorStand.getLocation().add(0, 1.5, 0);
                
                // Drop the armor pieces the stand still wears
                for (ItemStack piece : armorStand.getEquipment().getArmorContents()) {
                    if (!piece.getType().isAir()) {
                        dropArmorPiece(dropLoc, piece, world);
                    }
                }
                
                // Removal comes after the loop because the drops are read from the stand's own
                // equipment.
                armorStand.remove();
                
                // Final effect
                playSound(dropLoc, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                playParticles(dropLoc, Particle.TOTEM_OF_UNDYING, 50, 0.5, 0.5, 0.5);
            }
        }, 60L); // 3 seconds
    }
    
    /**
     * The counter lives in a one-element array because the lambda can capture only effectively
     * final locals. The timer runs every tick from the first tick and stops itself after 60 runs
     * or once the stand is dead, matching the 60-tick drop delay.
     */
    private void animateArmorStand(@NotNull ArmorStand stand) {
        // Rotating animation with head movement
        int[] tick = {0};
        
        Bukkit.getScheduler().runTaskTimer(plugin, (task) -> {
            if (stand.isDead() || tick[0] >= 60) { // 3 seconds
                task.cancel();
                return;
            }
            
            // Rotate head
            double angle = (tick[0] * 6) * Math.PI / 180; // 6 degrees per tick
            stand.setHeadPose(new EulerAngle(0, angle, 0));
            
            // Float up and down
            double yOffset = Math.sin(tick[0] * 0.2) * 0.05;
            Location loc = stand.getLocation();
            // Each offset is added to the stand's current height rather than a fixed base, so the
            // height follows the running sum of values that stay within ±0.05 blocks. At tick 5
            // the step is sin(1) × 0.05 ≈ 0.042.
            loc.setY(loc.getY() + yOffset);
            stand.teleport(loc);
            
            // Particle trail
            if (tick[0] % 5 == 0) {
                playParticles(stand.getLocation().add(0, 1, 0), Particle.ENCHANT, 10, 0.5, 1, 0.5);
            }
            
            tick[0]++;
        }, 0L, 1L);
    }
    
    private void dropArmorPiece(@NotNull Location location, @NotNull ItemStack piece, @NotNull World world) {
        Item item = world.dropItem(location, piece);
        
        // Random velocity
        double angle = ThreadLocalRandom.current().nextDouble() * Math.PI * 2;
        // A random heading with a fixed horizontal speed of 0.3 and an upward speed of 0.4 makes
        // each piece hop out in a different direction. An angle of π/2 gives x = 0 and z = 0.3.
        double x = Math.cos(angle) * 0.3;
        double z = Math.sin(angle) * 0.3;
        item.setVelocity(new Vector(x, 0.4, z));
        
        // Make it glow
        item.setGlowing(true);
        
        // Drop sound
        playSound(location, Sound.ENTITY_ITEM_PICKUP, 1.0f, 0.8f);
    }
    
    private void playLegendaryEffects(@NotNull Location center) {
        World world = center.getWorld();
        if (world == null) return;
        
        // Particles and sounds are gated separately by the plugin settings, so either can be off
        // without affecting the other or the armour display.
        if (plugin.isParticlesEnabled()) {
            // Burst of particles
            world.spawnParticle(Particle.TOTEM_OF_UNDYING, center, 100, 1.0, 1.0, 1.0, 0.5);
            world.spawnParticle(Particle.DRAGON_BREATH, center, 50, 0.5, 0.5, 0.5, 0.1);
            world.spawnParticle(Particle.END_ROD, center, 30, 0.3, 0.3, 0.3, 0.1);
            
            // Spiral effect for the 3-second display
            int[] runs = {0};
            Bukkit.getScheduler().runTaskTimer(plugin, (task) -> {
                // runs[0] is tested before it is incremented, so the values 0 through 11 draw and
                // the thirteenth call cancels. That gives twelve draws at ticks 0 to 55, spanning
                // the same 60 ticks as the stand.
                if (runs[0]++ >= 12) {
                    task.cancel();
                    return;
                }
                for (double y = 0; y < 2; y += 0.2) {
                    // The angle climbs 4π per block of height, which is two turns per block, while
                    // the radius shrinks from 1 at the base towards 0 at y = 2. At y = 0.5 the
                    // angle is 2π and the point sits 0.75 blocks out along x, so the points trace
                    // a narrowing cone.
                    double angle = y * 4 * Math.PI;
                    double x = Math.cos(angle) * (1 - y/2);
                    double z = Math.sin(angle) * (1 - y/2);
                    
                    Location particleLoc = center.clone().add(x, y, z);
                    world.spawnParticle(Particle.WITCH, particleLoc, 1, 0, 0, 0, 0);
                }
            }, 0L, 5L);
        }
        
        if (plugin.isSoundsEnabled()) {
            world.playSound(center, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
            world.playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 0.5f, 1.5f);
            world.playSound(center, Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);
        }
    }
    
    @Override
    @NotNull
    public String getDisplayName() {
        return "Legendary Netherite Armor";
    }
    
    @Override
    public int getLuckModifier() {
        return 90;
    }
}
