/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A living entity: health, attributes, potion effects, a target and equipment. */
public class LivingEntity extends Entity {
    private double health = 20;
    private boolean dead;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private LivingEntity target;

    public double getHealth() { return health; }

    public void setHealth(double health) {
        this.health = health;
        dead = health <= 0;
    }

    public void damage(double amount) {
        setHealth(Math.max(0, health - amount));
    }

    public void damage(double amount, Entity source) {
        damage(amount);
    }

    @Override
    public boolean isDead() {
        return dead || super.isDead();
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Creates an instance for any attribute, where Bukkit gives null for an attribute the
        // entity does not have.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public Location getEyeLocation() {
        // Adds a fixed 1.62, unlike Bukkit, which uses the entity's own eye height.
        return getLocation().add(0, 1.62, 0);
    }

    public EntityEquipment getEquipment() { return equipment; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setRemoveWhenFarAway(boolean remove) { }
    public void playHurtAnimation(float yaw) { }

    @Override
    public String describe() {
        return super.describe() + " health=" + health + " dead=" + isDead()
                + (target != null ? " target=" + (target instanceof Player p ? p.getName() : "#" + target.getEntityId()) : "")
                + (effects.isEmpty() ? "" : " effects=" + effects.keySet()) + equipment.describe();
    }
}
