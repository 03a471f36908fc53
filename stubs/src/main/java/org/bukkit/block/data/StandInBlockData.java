/* Stand-in for the Paper API (no registry here serves paper-api): only what PaperVelviMex calls. */
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Ladder;

/** The stand-in's block data: a material, and the properties of iron bars and ladders. */
public class StandInBlockData implements BlockData {
    private final Material material;

    StandInBlockData(Material material) {
        this.material = material;
    }

    /** Creates block data of the kind the material has. */
    public static BlockData of(Material material) {
        // Only ladders and iron bars get properties here; every other material's data is a bare
        // material, unlike Bukkit, where stairs or chests, for example, carry their own
        // properties.
        return switch (material) {
            case LADDER -> new LadderData();
            case IRON_BARS -> new WaterloggedData(material);
            default -> new StandInBlockData(material);
        };
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return material.name();
    }

    static class WaterloggedData extends StandInBlockData implements Waterlogged {
        private boolean waterlogged;

        WaterloggedData(Material material) {
            super(material);
        }

        @Override
        public boolean isWaterlogged() { return waterlogged; }

        @Override
        public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }

        @Override
        public String toString() {
            return super.toString() + (waterlogged ? " waterlogged" : "");
        }
    }

    static class LadderData extends WaterloggedData implements Ladder {
        private BlockFace facing = BlockFace.NORTH;

        LadderData() {
            super(Material.LADDER);
        }

        @Override
        public BlockFace getFacing() { return facing; }

        @Override
        public void setFacing(BlockFace facing) { this.facing = facing; }

        @Override
        public String toString() {
            return super.toString() + " facing " + facing;
        }
    }
}
