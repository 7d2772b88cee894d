/*
 * Builds log shapes with host commands and checks two things: that collectTree gathers a connected
 * tree in felling order, and that pointedAt finds the log the owner means from where they aim.
 */
package com.mitavik.ai.order;

import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Which tree the owner means, and the logs of it in felling order. */
class TreeFinderTest {

    @Test
    void collectTreeTakesTouchingLogsTopFirstNearestColumnFirstWithinTheSpread() throws Exception {
        ExampleHost host = newHost();
        host.run("fill oak_log 0 64 0 0 66 0");
        // These logs step away from the trunk top diagonally, so logs touching only by an edge or
        // a corner still join the tree.
        host.run("place oak_log 1 66 1");
        host.run("place oak_log 2 67 2");
        host.run("fill oak_log 1 64 0 10 64 0");
        // The highest log comes first; at equal height 0 66 0 comes before 1 66 1, the column
        // nearer the start.
        List<BlockPos> expected = new ArrayList<>(List.of(new BlockPos(2, 67, 2), new BlockPos(0, 66, 0),
                new BlockPos(1, 66, 1), new BlockPos(0, 65, 0)));
        // The row of logs runs to X 10, but only those up to MAX_SPREAD are expected, so the rest
        // lie past the spread.
        for (int x = 0; x <= TreeFinder.MAX_SPREAD; x++) {
            expected.add(new BlockPos(x, 64, 0));
        }
        assertEquals(expected, TreeFinder.collectTree(host.overworld, new BlockPos(0, 64, 0)));
        // Starting on a block that is not a log yields an empty list.
        assertTrue(TreeFinder.collectTree(host.overworld, new BlockPos(0, 63, 0)).isEmpty());
    }

    @Test
    void pointedAtTakesTheAimedLogOrTheNearestOneCloseBy() throws Exception {
        ExampleHost host = newHost();
        host.run("tree 0 64 0");
        host.run("aim 0 65 0");
        assertEquals(new BlockPos(0, 65, 0), TreeFinder.pointedAt(host.player));
        host.run("aim 2 67 0");
        // Aiming two blocks off the trunk gives the trunk log at the same height.
        assertEquals(new BlockPos(0, 67, 0), TreeFinder.pointedAt(host.player));
        host.run("aim 20 63 20");
        assertNull(TreeFinder.pointedAt(host.player));
        host.run("aim none");
        assertNull(TreeFinder.pointedAt(host.player));
    }
}
