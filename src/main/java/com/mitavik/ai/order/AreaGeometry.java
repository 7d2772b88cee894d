package com.mitavik.ai.order;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Inclusion tests for the wand's area shapes, taken from the X/Z footprint of the
 * selection's two corners. A block is inside the region iff its column passes the shape's 2D
 * test AND, for {@link WandShape#HOLLOW}, lies on the shell of the selection; {@link
 * WandShape#OVAL} and {@link WandShape#LINE} fill by column, like {@code RECTANGLE}.
 *
 * <p>Conventions:
 * <ul>
 *   <li>OVAL is inscribed in the rectangle's bounding box using centred cell coordinates
 *       ({@code coordinate + 0.5}), inclusive — cells exactly on the ellipse are in.</li>
 *   <li>LINE uses the segment between the two corners (endpoints at cell centres): a column
 *       is in iff its centre lies within {@link #LINE_HALF_WIDTH} of that segment.</li>
 * </ul>
 */
public final class AreaGeometry {
    /** Half width, in blocks, of the corridor around a line's segment. */
    public static final double LINE_HALF_WIDTH = 0.75;

    private AreaGeometry() {}

    /** Whether block column {@code (x, z)} belongs to the region, per the shape's 2D test. */
    public static boolean columnIncluded(AreaSelection selection, int x, int z) {
        return switch (selection.shape()) {
            // HOLLOW shares the rectangle's footprint. Its shell test happens only in
            // blockIncluded.
            case RECTANGLE, HOLLOW -> withinFootprint(selection, x, z);
            case OVAL -> withinOval(selection, x, z);
            case LINE -> withinLine(selection, x, z);
        };
    }

    /**
     * Whether block {@code (x, y, z)} belongs to the region. Y is irrelevant except for
     * {@link WandShape#HOLLOW}, which keeps only the shell: the faces of the column prism in
     * X, Z and Y — inclusive, so a one-block-thick hollow span is all shell by construction.
     * Points outside the footprint are never in.
     */
    public static boolean blockIncluded(AreaSelection selection, int x, int y, int z) {
        if (!columnIncluded(selection, x, z)) return false;
        if (selection.shape() != WandShape.HOLLOW) return true;

        BlockPos min = selection.min();
        BlockPos max = selection.max();
        // Any block on the min or max Y layer counts as shell, so the top and bottom layers are
        // solid.
        return x == min.getX() || x == max.getX()
            || z == min.getZ() || z == max.getZ()
            || y == min.getY() || y == max.getY();
    }

    /** RECTANGLE's 2D test, and HOLLOW's — its shell is a 3D concern handled by the caller. */
    private static boolean withinFootprint(AreaSelection selection, int x, int z) {
        BlockPos min = selection.min();
        BlockPos max = selection.max();
        return x >= min.getX() && x <= max.getX() && z >= min.getZ() && z <= max.getZ();
    }

    private static boolean withinOval(AreaSelection selection, int x, int z) {
        BlockPos min = selection.min();
        BlockPos max = selection.max();
        // Centre in cell coordinates, like the cell centres (x + 0.5) it is compared with.
        double centerX = (min.getX() + max.getX() + 1) / 2.0;
        double centerZ = (min.getZ() + max.getZ() + 1) / 2.0;
        // Semi-axes padded by half a block so the outermost cells of the span always fit.
        double radiusX = (max.getX() - min.getX()) / 2.0 + 0.5;
        double radiusZ = (max.getZ() - min.getZ()) / 2.0 + 0.5;
        double dx = (x + 0.5 - centerX) / radiusX;
        double dz = (z + 0.5 - centerZ) / radiusZ;
        return dx * dx + dz * dz <= 1.0;
    }

    private static boolean withinLine(AreaSelection selection, int x, int z) {
        BlockPos corner1 = selection.corner1();
        // The raw corners are used, not min/max. Corners (0,5) and (5,0) would otherwise become
        // (0,0) and (5,5) and give the other diagonal.
        BlockPos corner2 = selection.corner2();
        double x1 = corner1.getX() + 0.5;
        double z1 = corner1.getZ() + 0.5;
        double x2 = corner2.getX() + 0.5;
        double z2 = corner2.getZ() + 0.5;
        double px = x + 0.5;
        double pz = z + 0.5;

        double dx = x2 - x1;
        double dz = z2 - z1;
        double lengthSqr = dx * dx + dz * dz;
        // Project the column centre onto the segment (a single-cell ruler is its endpoint).
        double t = lengthSqr == 0.0
            ? 0.0
            : Mth.clamp(((px - x1) * dx + (pz - z1) * dz) / lengthSqr, 0.0, 1.0);
        double closestX = x1 + t * dx;
        double closestZ = z1 + t * dz;
        double distSqr = (px - closestX) * (px - closestX) + (pz - closestZ) * (pz - closestZ);
        // The limit is 0.75² = 0.5625. An axis-aligned line takes only its own columns, because
        // neighbours are 1.0 away. A diagonal also takes side neighbours at about 0.707 away.
        return distSqr <= LINE_HALF_WIDTH * LINE_HALF_WIDTH;
    }
}
