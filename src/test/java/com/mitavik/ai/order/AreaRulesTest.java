/*
 * Checks the marked-area rules with plain values and no host: how an AreaSelection orders its
 * corners and applies extra depth, and which columns or blocks AreaGeometry takes for the
 * rectangle, oval, line and hollow wand shapes.
 */
package com.mitavik.ai.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The rules of the marked area: the selection's box and which blocks each wand shape takes. */
class AreaRulesTest {

    /**
     * The helper puts the corners at y 4 and y 0 with no extra depth, so every box spans y 0 to 4.
     */
    private static AreaSelection area(int x1, int z1, int x2, int z2, WandShape shape) {
        return new AreaSelection(new BlockPos(x1, 4, z1), new BlockPos(x2, 0, z2), shape, 0);
    }

    @Test
    void selectionBoxOrdersTheCornersAndLowersOnlyTheBottom() {
        AreaSelection selection = new AreaSelection(new BlockPos(5, 70, -2), new BlockPos(1, 64, 3), WandShape.OVAL, 2);
        // The extra depth of 2 lowers only the bottom: 64 - 2 = 62, while the top stays at 70.
        assertEquals(new BlockPos(1, 62, -2), selection.min());
        assertEquals(new BlockPos(5, 70, 3), selection.max());
        // Depth counts both ends: 70 - 62 + 1 = 9.
        assertEquals(9, selection.depth());
        // A negative extra depth does not raise the bottom; corners at one height are one block deep.
        assertEquals(1, new AreaSelection(BlockPos.ZERO, BlockPos.ZERO, WandShape.LINE, -3).depth());
    }

    @Test
    void rectangleTakesItsFootprint() {
        AreaSelection rectangle = area(0, 0, 4, 2, WandShape.RECTANGLE);
        assertTrue(AreaGeometry.blockIncluded(rectangle, 4, 2, 0));
        // z 3 lies outside the 0 to 2 footprint even though x and y fit.
        assertFalse(AreaGeometry.blockIncluded(rectangle, 2, 2, 3));
    }

    @Test
    void ovalTakesTheInscribedEllipse() {
        AreaSelection oval = area(0, 0, 8, 8, WandShape.OVAL);
        assertTrue(AreaGeometry.columnIncluded(oval, 4, 4));
        // Both ends of each axis fit.
        assertTrue(AreaGeometry.columnIncluded(oval, 0, 4));
        assertTrue(AreaGeometry.columnIncluded(oval, 8, 4));
        assertTrue(AreaGeometry.columnIncluded(oval, 4, 0));
        assertTrue(AreaGeometry.columnIncluded(oval, 4, 8));
        // A corner of the box lies outside the ellipse.
        assertFalse(AreaGeometry.columnIncluded(oval, 0, 0));
    }

    @Test
    void lineTakesTheCorridorBetweenTheRawCorners() {
        AreaSelection diagonal = area(0, 4, 4, 0, WandShape.LINE);
        assertTrue(AreaGeometry.columnIncluded(diagonal, 2, 2));
        // (1, 2) is 1/√2 ≈ 0.71 from the line x + z = 4, inside the corridor, while (0, 0) is 4/√2
        // ≈ 2.83 away.
        assertTrue(AreaGeometry.columnIncluded(diagonal, 1, 2));
        assertFalse(AreaGeometry.columnIncluded(diagonal, 0, 0));
        // Beyond an end of the segment, and a one-cell line.
        assertFalse(AreaGeometry.columnIncluded(diagonal, -1, 5));
        assertTrue(AreaGeometry.columnIncluded(area(3, 3, 3, 3, WandShape.LINE), 3, 3));
    }

    @Test
    void hollowKeepsOnlyTheShell() {
        AreaSelection hollow = area(0, 0, 4, 4, WandShape.HOLLOW);
        // The centre block is interior, the x 0 face and the y 4 top are shell, and x 5 is outside
        // the box.
        assertFalse(AreaGeometry.blockIncluded(hollow, 2, 2, 2));
        assertTrue(AreaGeometry.blockIncluded(hollow, 0, 2, 2));
        assertTrue(AreaGeometry.blockIncluded(hollow, 2, 4, 2));
        assertFalse(AreaGeometry.blockIncluded(hollow, 5, 0, 2));
    }
}
