package com.mitavik.awareness;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.replyDelay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The companion remarks on the world once, then keeps quiet for the cooldown. */
class RemarksTest {

    @Test
    void weatherThreatsOwnerTroubleAndPickupsAreRemarkedOnce() throws Exception {
        ExampleHost host = newHost();
        replyDelay(0, 0);
        try {
            MitaVikEntity buddy = adopt(host);
            // The watchers look every 40 ticks; the first look only takes note.
            host.run("tick 45");
            host.run("weather rain");
            assertEquals(1, said(host.run("tick 40")));
            host.run("weather clear");
            assertEquals(0, said(host.run("tick 40")));
            String creeper = host.run("spawn creeper 10 64 0").getFirst();
            assertTrue(host.run("tick 40").stream().anyMatch(
                    line -> line.matches(".*(Creeper|green thing|explodes).*")));
            host.overworld.getEntity(Integer.parseInt(creeper.substring(creeper.indexOf('#') + 1))).discard();
            host.run("hurt 15");
            assertEquals(1, said(host.run("tick 40")));
            host.run("food 3");
            assertEquals(0, said(host.run("tick 40")));
            // Each pickup has a one in four chance to be remarked on; the cooldown keeps it to one line.
            String at = buddy.blockPosition().getX() + " 64 " + buddy.blockPosition().getZ();
            for (int i = 0; i < 30; i++) {
                host.run("drop stick " + at);
            }
            assertEquals(1, said(host.run("tick 10")));
        } finally {
            replyDelay(1500, 5000);
        }
    }

    private static long said(List<String> lines) {
        return lines.stream().filter(line -> line.startsWith("§b[Buddy]§r ")).count();
    }
}
