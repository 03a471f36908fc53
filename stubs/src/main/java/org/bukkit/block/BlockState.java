/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block;

/** The state of a block; chests and heads keep theirs in the world. */
public class BlockState {

    public boolean update() {
        return true;
    }
}
