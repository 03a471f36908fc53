/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A view of one block position in a world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getData(x, y, z).getMaterial();
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    public BlockData getBlockData() {
        return world.getData(x, y, z).clone();
    }

    /**
     * Bukkit also applies block physics here; this stub only stores a copy of the data.
     */
    public void setBlockData(BlockData data) {
        world.setData(x, y, z, data.clone());
    }

    public BlockState getState() {
        return world.getState(x, y, z);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public boolean isReplaceable() {
        return getType().isReplaceable();
    }
}
