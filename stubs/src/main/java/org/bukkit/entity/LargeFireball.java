/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import org.bukkit.util.Vector;

/** A large fireball: its yield and whether it sets fire. */
public class LargeFireball extends Projectile {
    private float yield = 1;
    private boolean incendiary = true;

    public void setDirection(Vector direction) { }
    public void setYield(float yield) { this.yield = yield; }
    public void setIsIncendiary(boolean incendiary) { this.incendiary = incendiary; }

    @Override
    public String describe() {
        return super.describe() + " yield=" + yield + " incendiary=" + incendiary;
    }
}
