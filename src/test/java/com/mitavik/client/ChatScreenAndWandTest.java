/*
 * Drives the chat screen with two companions nearby to see how their name chips edit the typed
 * line and where Enter sends it. It also checks how sneak-scrolling with the area wand steps the
 * extra depth stored on the wand.
 */
package com.mitavik.client;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mitavik.init.ModDataComponents;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The chat screen's companion chips, and sneak + scroll with the area wand. */
class ChatScreenAndWandTest {

    @Test
    void aChipPutsItsHandleBeforeTheChatLineSwapsAnotherAndTakesItAway() throws Exception {
        ExampleHost host = newHost();
        adopt(host, 4);
        // The name goes to the companion just adopted, the one four blocks away, so Buddy is the
        // nearer of the two.
        host.run("/mitavik name Pip");
        adopt(host, 2);
        run(host, "chatscreen", "type hi there", "press Pip");
        // Nearest first.
        assertEquals("ChatScreen: {@Pip hi there_} [Buddy] [Pip]", host.run("screen").getFirst());
        // Pressing another chip swaps the handle in place; pressing the same chip again takes it
        // off.
        host.run("press Buddy");
        assertEquals("ChatScreen: {@Buddy hi there_} [Buddy] [Pip]", host.run("screen").getFirst());
        host.run("press Buddy");
        assertEquals("ChatScreen: {hi there_} [Buddy] [Pip]", host.run("screen").getFirst());
        host.run("press Pip");
        // Enter sends the line to Pip without the handle and closes the screen.
        assertEquals(List.of("→ Pip: hi there"), host.run("key enter"));
        assertEquals(List.of("no screen"), host.run("screen"));
    }

    @Test
    void sneakScrollWithTheWandSendsTheDepthChangeOnlyWithNoScreenOpen() throws Exception {
        ExampleHost host = newHost();
        host.run("hold mitavik:area_wand");
        // Without sneaking, a scroll leaves the depth untouched.
        assertEquals(List.of(), host.run("scroll 1"));
        host.run("sneak on");
        assertEquals(List.of("Extra depth: 1 blocks below the lower corner."), host.run("scroll 2"));
        host.run("chatscreen");
        // With a screen open, the scroll is ignored.
        assertEquals(List.of(), host.run("scroll 1"));
        host.run("key escape");
        // Only the sign counts: one step per turn, never below zero.
        assertEquals(List.of("Extra depth: 2 blocks below the lower corner."), host.run("scroll 0.5"));
        // The depth is kept as a data component on the held wand.
        assertEquals(2, host.player.getMainHandItem().get(ModDataComponents.WAND_DEPTH.get()));
        run(host, "scroll -1", "scroll -1");
        // From 2, three steps down give 1, then 0, then 0 again.
        assertEquals(List.of("Extra depth: 0 blocks below the lower corner."), host.run("scroll -1"));
    }
}
