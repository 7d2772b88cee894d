/*
 * Checks ContainerFinder.pointedAt with three chests, the owner aiming at a chest, at a block near
 * one, and at ground far from all of them. It also checks that resolve answers only for a chest
 * block itself.
 */
package com.mitavik.ai.order;

import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Which chest the owner means: the aimed one, one near the aim, else the nearest around the owner. */
class ContainerFinderTest {

    @Test
    void pointedAtPrefersTheAimThenItsSurroundingsThenTheOwnersOwn() throws Exception {
        ExampleHost host = newHost();
        // With no chest placed there is nothing to pick, so the answer is null.
        assertNull(ContainerFinder.pointedAt(host.player));
        host.run("place chest 6 64 0");
        host.run("place chest 3 64 0");
        host.run("place chest 20 64 20");
        host.run("aim 6 64 0");
        assertEquals(new BlockPos(6, 64, 0), ContainerFinder.pointedAt(host.player));
        host.run("aim 20 63 17");
        assertEquals(new BlockPos(20, 64, 20), ContainerFinder.pointedAt(host.player));
        // The aim is far from every chest, so the answer falls back to a chest near the owner: 3
        // 64 0 is expected, not 6 64 0 or 20 64 20.
        host.run("aim 30 63 30");
        assertEquals(new BlockPos(3, 64, 0), ContainerFinder.pointedAt(host.player));
        assertNull(ContainerFinder.resolve(host.overworld, new BlockPos(3, 63, 0)));
    }
}
