/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** A living entity shoots a bow. */
public class EntityShootBowEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final ItemStack bow;
    private final Entity projectile;

    public EntityShootBowEvent(LivingEntity entity, ItemStack bow, Entity projectile) {
        this.entity = entity;
        this.bow = bow;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() { return entity; }
    public ItemStack getBow() { return bow; }
    public Entity getProjectile() { return projectile; }
}
