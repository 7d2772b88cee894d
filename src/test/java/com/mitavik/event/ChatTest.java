package com.mitavik.event;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.replyDelay;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Chat lines reach the companion, which answers or takes the order. */
class ChatTest {

    @AfterEach
    void defaultTiming() {
        replyDelay(1500, 5000);
        MitaVikConfig.CHAT_COOLDOWN.set(2);
    }

    @Test
    void chatReachesItsCompanionWhichAnswersAfterTheDelay() throws Exception {
        ExampleHost host = newHost();
        replyDelay(400, 400);
        MitaVikConfig.CHAT_COOLDOWN.set(0);
        MitaVikEntity buddy = adopt(host);
        host.run("drop stick 3 2 64 2");
        host.run("tick 20");
        host.run("time 14000");
        // "@Name" stays out of public chat: the sender gets a grey echo, the answer comes after the delay.
        assertEquals(List.of("→ Buddy: what time is it?"), host.run("@Buddy what time is it?"));
        assertEquals(List.of(), host.run("tick 4"));
        String night = "It's night out, night. Better not linger in the dark.";
        assertEquals(List.of("§b[Buddy]§r " + night), host.run("tick 16"));
        assertEquals(night, buddy.getEntityData().get(MitaVikEntity.DATA_SPEECH));
        // A line that starts with the name is public; a second one inside the cooldown is dropped.
        assertEquals(List.of("<Steve> Buddy, what are you carrying?"), host.run("Buddy, what are you carrying?"));
        host.run("Buddy, what time is it?");
        assertEquals(List.of("§b[Buddy]§r I've got 3 items across 1 slots. Open my bag and see."),
                host.run("tick 24"));
        // A mention anywhere in the line reaches it too; a line naming nobody gets no answer.
        host.run("I told Buddy a joke");
        List<String> heard = host.run("tick 24");
        assertTrue(heard.size() == 1 && heard.getFirst().startsWith("§b[Buddy]§r "), heard.toString());
        assertEquals(List.of("<Steve> nice day today"), host.run("nice day today"));
        assertEquals(List.of(), host.run("tick 24"));
    }

    @Test
    void orderPhrasesInBothLanguagesStartOrdersAndQuestionsStayTalk() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host);
        host.run("tree 5 64 5");
        host.run("aim 5 64 5");
        host.run("Buddy, can you chop that tree?");
        assertEquals(CompanionOrder.NONE, buddy.getOrder());
        host.run("Buddy, chop that tree");
        assertEquals(CompanionOrder.CHOP, buddy.getOrder());
        host.run("Buddy, voa");
        assertEquals(CompanionOrder.SCOUT, buddy.getOrder());
        host.run("move 8 64 8");
        host.run("Buddy, vem cá");
        assertTrue(buddy.distanceToSqr(host.player) < 4);
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            heard.addAll(host.run("tick 10"));
        }
        assertTrue(heard.contains("§b[Buddy]§r Cheguei!"), heard.toString());
        // Handing the bag over to a nearly full inventory: what does not fit stays, what went in is counted.
        buddy.getCompanionInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 20));
        for (int slot = 0; slot < 36; slot++) {
            host.player.getInventory().setItem(slot, slot == 0 ? new ItemStack(Items.COBBLESTONE, 54) : new ItemStack(Items.STONE, 64));
        }
        host.run("Buddy, give me everything");
        hear(host, "Here, 10 items.");
        assertEquals(10, buddy.getCompanionInventory().getItem(0).getCount());
    }
}
