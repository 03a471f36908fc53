/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

/** Primed TNT: the world burns its fuse down each tick and explodes it with its yield. */
public class TNTPrimed extends Entity {
    private int fuseTicks = 80;
    private float yield = 4;

    public int getFuseTicks() { return fuseTicks; }
    public void setFuseTicks(int ticks) { fuseTicks = ticks; }
    public float getYield() { return yield; }
    public void setYield(float yield) { this.yield = yield; }
    public void setSource(Entity source) { }

    @Override
    public String describe() {
        return super.describe() + " fuse=" + fuseTicks + " yield=" + yield;
    }
}
