/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** A projectile and who shot it. */
public class Projectile extends Entity {
    /**
     * Any Entity may be the shooter here; Bukkit takes a ProjectileSource.
     */
    private Entity shooter;

    public Entity getShooter() { return shooter; }
    public void setShooter(Entity shooter) { this.shooter = shooter; }
}
