/*
 * Gives the find, store, clear-area and guide orders through the commands, clicks and wand uses a
 * player would make. It then checks what each leaves behind: the reply, the bag, tool wear, chest
 * slots, dug blocks and the saved found structure.
 */
package com.mitavik.ai.order;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.pass;
import static com.mitavik.HostSteps.run;
import static com.mitavik.HostSteps.sees;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.world.Container;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Find, store, clear area and guide, each given as the player gives it. */
class WorldOrdersTest {

    @Test
    void findReportsTheNearestStructureWithAGuidePromptOrNothingInRange() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("structure village 900 64 0");
        host.run("structure village 300 64 40");
        host.run("structure mineshaft 4000 20 0");
        host.run("/mitavik order findvillage");
        host.run("tick 5");
        host.run("/mitavik order stop");
        // Of the two villages, the one at X 300, Z 40 is nearer than the one at X 900, and it is
        // the one reported.
        hear(host, "Found a village at X 300, Z 40! Shall we go?");
        // The report carries a click that runs the guide order.
        assertTrue(host.player.received.stream().anyMatch(line -> line.getStyle().clickEvent()
                instanceof ClickEvent.RunCommand(String command) && command.equals("/mitavik order guide")));
        // The only other structure lies at X 4000, and the cave search ends with nothing found.
        host.run("/mitavik order findcave");
        host.run("tick 5");
        host.run("/mitavik order stop");
        hear(host, "Couldn't find a cave in that range, sorry.");
        // The failed search leaves the last found structure, the village at X 300, in place.
        assertEquals(300, buddy.getLastFoundStructure().getX());
    }

    @Test
    void storeFillsTheAimedChestAndKeepsWhatDoesNotFit() throws Exception {
        ExampleHost host = newHost();
        adopt(host);
        host.run("/mitavik order store");
        hear(host, "I can't find a chest around here. Get close to one and say it again.");
        host.run("drop cobblestone 20 2 64 2");
        host.run("drop dirt 5 2 64 2");
        host.run("tick 5");
        host.run("place chest 3 64 0");
        // A chest has 27 slots, room for 1728 cobblestone; 1720 makes 26 full stacks plus 56 in
        // the last slot, which leaves room for 8 more.
        host.run("put cobblestone 1720 3 64 0");
        host.run("aim 3 64 0");
        host.run("/mitavik order store");
        // Of the bag's 20 cobblestone, 8 fill the last slot to 64 and 12 stay; the dirt finds no
        // free slot, so all 5 stay.
        hear(host, "Stored what fit, I've still got the rest.");
        Container chest = (Container) host.overworld.getBlockEntity(new BlockPos(3, 64, 0));
        assertEquals(64, chest.getItem(26).getCount());
        assertTrue(sees(host, "bag: 12x cobblestone 5x dirt"));
    }

    @Test
    void clearAreaDigsTheMarkedShapeWithBeltToolsIntoTheBag() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        // Tools go onto the belt through the panel: hotbar slots 0 and 1, then the shovel and pickaxe slots.
        host.run("give iron_shovel");
        host.run("give iron_pickaxe");
        host.run("click " + buddy.getId());
        run(host, "slot 73", "slot 45", "slot 74", "slot 43", "close");
        host.run("hold mitavik:area_wand");
        host.run("/mitavik order cleararea");
        hear(host, "Mark both corners with the wand before asking for this.");
        host.run("use 0 63 0");
        host.run("use 40 63 0");
        host.run("click " + buddy.getId());
        // Corners 40 blocks apart make an area too big to accept.
        hear(host, "That area is too big for me. Mark a smaller one.");
        host.run("fill stone 4 64 4 6 64 6");
        host.run("use 4 63 4");
        // Corners 4 63 4 and 6 64 6 span 3 blocks in X and Z and 2 in height: the stone layer and
        // the one below it.
        assertEquals(List.of("Area marked: 3 × 2 × 3 blocks (0 extra below), Rectangle."), host.run("use 6 64 6"));
        host.run("sneak on");
        assertEquals(List.of("Wand shape: Oval"), host.run("use 6 64 6"));
        // After four shape changes in all, the wand is back on Rectangle.
        run(host, "use 6 64 6", "use 6 64 6", "use 6 64 6");
        // Scrolling while sneaking adds one layer below the lower corner: 3 × 3 × 3 = 27 blocks.
        assertEquals(List.of("Depth changed: 3 × 3 × 3 blocks (1 extra below), Rectangle."), host.run("scroll 1"));
        host.run("sneak off");
        host.run("click " + buddy.getId());
        hear(host, "Done, 27 blocks down, already tucked away.");
        // The stone layer drops 9 cobblestone, and the two layers under it give 18 dirt.
        assertTrue(sees(host, "bag: 9x cobblestone 18x dirt"));
        assertTrue(host.overworld.isEmptyBlock(new BlockPos(5, 62, 5)));
        // Each block wears its own tool by one point: 18 dirt blocks on the shovel, 9 stone on the
        // pickaxe.
        assertEquals(18, buddy.getToolBelt().getShovel().getDamageValue());
        assertEquals(9, buddy.getToolBelt().getPickaxe().getDamageValue());
    }

    @Test
    void guideLeadsToTheFoundVillageAndSaysItArrived() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("/mitavik order guide");
        hear(host, "I don't know where to take you. Ask me to find a village or cave first.");
        host.run("structure village 24 64 0");
        host.run("/mitavik order findvillage");
        host.run("tick 5");
        host.run("/mitavik order guide");
        hear(host, "I'll lead the way, follow me!");
        // Waiting at its lead point for an owner who stands still is not being stuck.
        pass(host, 300);
        assertEquals(CompanionOrder.GUIDE, buddy.getOrder());
        host.run("move 14 64 0");
        // At X 14 the owner is still 10 blocks short of the village at X 24, and that already
        // counts as arrived.
        hear(host, "We're here!");
    }
}
