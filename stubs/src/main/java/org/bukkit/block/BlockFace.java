/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block;

/** The faces of a block. */
public enum BlockFace {
    /**
     * Only these six; Bukkit also has diagonal faces and SELF.
     */
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
