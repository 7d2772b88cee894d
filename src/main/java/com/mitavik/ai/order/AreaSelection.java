package com.mitavik.ai.order;

import net.minecraft.core.BlockPos;

/**
 * An area marked with the wand: its two raw corners, the shape and how many blocks the
 * bottom reaches below the lower corner. A value type, so equal selections share one
 * clearing crew.
 *
 * @param corner1    first corner, as clicked
 * @param corner2    second corner, as clicked
 * @param shape      footprint shape, see {@link AreaGeometry}
 * @param extraDepth blocks added below the lower corner (0 = corners' own height span)
 */
public record AreaSelection(BlockPos corner1, BlockPos corner2, WandShape shape, int extraDepth) {

    /** Lowest corner of the bounding box; the extra depth lowers its Y. */
    public BlockPos min() {
        return new BlockPos(
            Math.min(corner1.getX(), corner2.getX()),
            Math.min(corner1.getY(), corner2.getY()) - Math.max(0, extraDepth),
            Math.min(corner1.getZ(), corner2.getZ()));
    }

    /** Highest corner of the bounding box; the top is never raised. */
    public BlockPos max() {
        return new BlockPos(
            Math.max(corner1.getX(), corner2.getX()),
            Math.max(corner1.getY(), corner2.getY()),
            Math.max(corner1.getZ(), corner2.getZ()));
    }

    /** Height of the box in blocks, inclusive, extra depth included: two corners at one Y give 1. */
    public int depth() {
        return max().getY() - min().getY() + 1;
    }
}
