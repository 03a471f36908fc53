/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

/** A falling block. */
public class FallingBlock extends Entity {
    private BlockData data;

    public void setBlockData(BlockData data) { this.data = data; }
    public void setDropItem(boolean drop) { }
    public void setHurtEntities(boolean hurt) { }
    public void setDamagePerBlock(float damage) { }

    @Override
    public String describe() {
        return super.describe() + " block=" + data;
    }
}
