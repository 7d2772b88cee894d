/*
 * Covers the owner-care behaviours on a fresh host with an adopted companion: following with a
 * teleport when far, staying when told, attacking a monster near the owner, and the downed state
 * with its slow recovery or a cure by golden apples given through the panel.
 */
package com.mitavik.ai.goal;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.pass;
import static com.mitavik.HostSteps.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Following and staying, defending the owner, going down and getting back up. */
class OwnerCareGoalsTest {

    @Test
    void followsTheOwnerTeleportingWhenFarAndStaysWhenTold() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("move 30 64 30");
        // Two ticks are too few to walk 30 blocks, so ending within four blocks means it
        // teleported.
        pass(host, 2);
        assertTrue(buddy.distanceToSqr(host.player) < 4 * 4);
        assertEquals(List.of("Buddy: mode Stay."), host.run("/mitavik stay"));
        host.run("move 0 64 0");
        pass(host, 100);
        // After the owner leaves, the companion stays within six blocks of where it was told to
        // stay.
        assertTrue(buddy.distanceToSqr(30.5, 64, 30.5) < 6 * 6);
    }

    @Test
    void defendsTheOwnerAgainstAMonsterAfterThem() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("spawn zombie 8 64 0");
        LivingEntity zombie = (LivingEntity) host.overworld.entities.getLast();
        pass(host, 100);
        // The companion takes the zombie as its own target and has already hurt it.
        assertSame(zombie, buddy.getTarget());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    @Test
    void goesDownAtALethalHitAndGetsUpOverTimeOrWithGoldenApples() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        String down = "Buddy is down! Give it a golden apple or wait for it to recover.";
        // A lethal hit leaves it downed but still alive, and the only output is this line.
        assertEquals(List.of(down), host.run("hurt 100 " + buddy.getId()));
        assertTrue(buddy.isDowned() && buddy.isAlive());
        // A quiet minute, then 1 health every 20 seconds until 30 % of its health.
        pass(host, 2000);
        assertTrue(buddy.isDowned());
        pass(host, 1300);
        assertTrue(host.run("look").contains("Buddy got back up."));
        host.run("hurt 100 " + buddy.getId());
        // Two golden apples through the panel's gift slot: one eaten (+4), the other taken back and given.
        host.run("hold golden_apple 2");
        host.run("click " + buddy.getId());
        // The sequence of slot clicks follows the comment above: after the first apple goes in,
        // the companion is still downed.
        run(host, "press Settings", "slot 73", "slot 42");
        assertTrue(buddy.isDowned());
        host.run("slot 42");
        // The second apple, given on the last click, brings it back up at once.
        assertEquals(List.of("Buddy got back up."), host.run("slot 42"));
        assertFalse(buddy.isDowned());
    }
}
