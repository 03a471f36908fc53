/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** An arrow; its damage and pickup rule are not simulated. */
public class AbstractArrow extends Projectile {
    /** Who may pick the arrow up. */
    public enum PickupStatus { DISALLOWED, ALLOWED }

    /**
     * Both setters ignore their value; in Bukkit they set the arrow's damage and who may pick it
     * up.
     */
    public void setDamage(double damage) { }
    public void setPickupStatus(PickupStatus status) { }
}
