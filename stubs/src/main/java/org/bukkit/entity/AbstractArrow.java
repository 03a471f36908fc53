/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** An arrow's damage and whether it can be picked up. */
public class AbstractArrow extends Projectile {
    private double damage = 2;

    /** Who may pick the arrow up. */
    public enum PickupStatus { DISALLOWED, ALLOWED }

    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    public void setPickupStatus(PickupStatus status) { }
}
