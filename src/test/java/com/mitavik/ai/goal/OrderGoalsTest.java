/*
 * Checks each work order as a player gives it: every test builds a fresh host and adopts a
 * companion, issues the order by chat or command, advances server ticks with pass, then checks
 * world blocks, spoken lines through hear, the bag contents through sees, and the companion's
 * current order.
 */
package com.mitavik.ai.goal;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.pass;
import static com.mitavik.HostSteps.run;
import static com.mitavik.HostSteps.sees;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.entity.MitaVikEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The work orders, given as the player gives them, done over server ticks. */
class OrderGoalsTest {

    @Test
    void chopFellsTheAimedTreeTopFirstIntoTheBagOrSeesNoTree() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("tree 5 64 5");
        // The aim point sits on the trunk two blocks above its base, which picks this tree.
        host.run("aim 5 66 5");
        host.run("@Buddy chop that tree");
        hear(host, "On it, that's 5 logs.");
        pass(host, 100);
        // After 100 ticks the top log (y 68) is gone while the base remains, which shows the tree
        // is felled top first.
        assertTrue(host.overworld.isEmptyBlock(new BlockPos(5, 68, 5)));
        assertTrue(!host.overworld.isEmptyBlock(new BlockPos(5, 64, 5)));
        pass(host, 300);
        // After 300 more ticks all five logs are down and in the bag.
        hear(host, "Done, 5 logs down, already tucked away.");
        assertTrue(sees(host, "bag: 5x oak_log"));
        assertTrue(host.overworld.isEmptyBlock(new BlockPos(5, 64, 5)));
        host.run("aim none");
        host.run("/mitavik order chop");
        // With nothing aimed at, the order is refused and the companion's order stays NONE.
        hear(host, "I don't see a tree. Look at one and say it again.");
        assertEquals(CompanionOrder.NONE, buddy.getOrder());
    }

    @Test
    void flyClimbsAboveTheOwnerAndReportsTheMonstersAround() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        // Beyond the monsters' reach of the player, inside the 40 blocks the companion watches.
        host.run("spawn zombie 36 64 0");
        host.run("spawn skeleton -36 64 5");
        host.run("/mitavik order fly");
        pass(host, 100);
        // More than ten blocks above ground level y 64 shows it climbed.
        assertTrue(buddy.getY() > 74);
        pass(host, 700);
        // Both monsters are counted.
        hear(host, "I counted 2 hostiles nearby, watch yourself.");
    }

    @Test
    void gatherSweepsTheDropsAroundIntoTheBag() throws Exception {
        ExampleHost host = newHost();
        adopt(host);
        // Three cobblestone and two sticks are dropped near the owner, and the bag check expects
        // both.
        host.run("drop cobblestone 3 4 64 3");
        host.run("drop stick 2 3 64 -3");
        host.run("/mitavik order gather");
        hear(host, "Alright, sweeping up everything lying around.");
        pass(host, 100);
        assertTrue(sees(host, "bag: 3x cobblestone 2x stick"));
    }

    @Test
    void pickupFilterWhitelistsThenBlacklistsWhatTheOwnerPutInIt() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        // Through the panel: the mode button, then the cursor's cobblestone into the first cell.
        host.run("give cobblestone");
        host.run("click " + buddy.getId());
        run(host, "press Filter", "press Filter: Free", "slot 73", "clickat 34 56", "slot 73", "close");
        host.run("drop cobblestone 3 4 64 3");
        host.run("drop stick 2 3 64 -3");
        host.run("/mitavik order gather");
        pass(host, 100);
        // With cobblestone in the list under the first mode, only cobblestone is picked up and the
        // sticks stay on the ground.
        assertTrue(sees(host, "bag: 3x cobblestone"));
        host.run("click " + buddy.getId());
        // Switching the mode turns the same list into a blacklist.
        run(host, "press Filter", "press Filter: Only these", "close");
        host.run("drop cobblestone 3 -3 64 3");
        pass(host, 100);
        // The fresh cobblestone is left on the ground while the sticks are now taken, so the bag
        // gains only the two sticks.
        assertTrue(sees(host, "bag: 3x cobblestone 2x stick"));
    }

    @Test
    void guardStaysAtTheSpotAndFightsAMonsterThatComesNear() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("/mitavik order guard");
        hear(host, "I'll watch this spot. Go on.");
        // The owner walks far away; a guarding companion must not follow.
        host.run("move -30 64 -30");
        host.run("spawn zombie 8 64 2");
        pass(host, 200);
        // The last entity in the level is the zombie just spawned.
        LivingEntity zombie = (LivingEntity) host.overworld.entities.getLast();
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(CompanionOrder.GUARD, buddy.getOrder());
        // Within eight blocks of the spot where the order was given shows it came back after the
        // fight.
        assertTrue(buddy.distanceToSqr(2.5, 64, 2.5) < 8 * 8);
    }

    @Test
    void stopEndsTheRunningOrder() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("/mitavik order gather");
        // Five ticks leave the gather order running when stop arrives.
        pass(host, 5);
        host.run("@Buddy stop");
        hear(host, "Stopped.");
        assertEquals(CompanionOrder.NONE, buddy.getOrder());
    }
}
