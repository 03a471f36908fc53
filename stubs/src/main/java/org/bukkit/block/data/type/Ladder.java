/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Waterlogged;

/** A ladder's block data. */
public interface Ladder extends Waterlogged {

    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
