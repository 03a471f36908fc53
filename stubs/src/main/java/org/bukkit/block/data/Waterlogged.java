/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block.data;

/** Block data that can hold water. */
public interface Waterlogged extends BlockData {

    boolean isWaterlogged();

    void setWaterlogged(boolean waterlogged);
}
