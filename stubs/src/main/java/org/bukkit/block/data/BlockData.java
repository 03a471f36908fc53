/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block.data;

import org.bukkit.Material;

/** The data of a block: its material and its properties. */
public interface BlockData extends Cloneable {

    Material getMaterial();

    BlockData clone();
}
