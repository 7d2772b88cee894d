package com.mitavik.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Jobs 11 and 13: chat lines reach the companion, which answers or takes the order. */
class ChatTest {

    @AfterEach
    void defaultTiming() {
        MitaVikConfig.RESPONSE_DELAY_MIN_MS.set(1500);
        MitaVikConfig.RESPONSE_DELAY_MAX_MS.set(5000);
        MitaVikConfig.CHAT_COOLDOWN.set(2);
    }

    @Test
    void chatReachesItsCompanionWhichAnswersAfterTheDelay() throws Exception {
        ExampleHost host = new ExampleHost(Path.of("target/test-run"));
        MitaVikConfig.RESPONSE_DELAY_MIN_MS.set(400);
        MitaVikConfig.RESPONSE_DELAY_MAX_MS.set(400);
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
        ExampleHost host = new ExampleHost(Path.of("target/test-run"));
        MitaVikEntity buddy = adopt(host);
        host.run("tree 5 64 5");
        host.run("aim 5 64 5");
        host.run("place chest 1 64 -3");
        host.run("structure village 20 64 20");
        host.run("structure mineshaft -20 40 -20");
        host.run("Buddy, can you chop that tree?");
        assertEquals(CompanionOrder.NONE, buddy.getOrder());
        List<CompanionOrder> expected = List.of(CompanionOrder.CHOP, CompanionOrder.SCOUT, CompanionOrder.GATHER,
                CompanionOrder.GUARD, CompanionOrder.SCOUT_VILLAGE, CompanionOrder.SCOUT_CAVE, CompanionOrder.STORE,
                CompanionOrder.NONE);
        List<List<String>> phrases = List.of(
                List.of("chop that tree", "fly up", "pick everything up", "watch this spot", "find a village",
                        "find a cave", "store in the chest", "stop"),
                List.of("corta aquela árvore", "voa", "pega tudo", "vigia aqui", "acha uma vila",
                        "procura uma caverna", "guarda tudo no baú", "para"));
        for (List<String> language : phrases) {
            for (int i = 0; i < expected.size(); i++) {
                host.run("Buddy, " + language.get(i));
                assertEquals(expected.get(i), buddy.getOrder(), language.get(i));
            }
        }
        host.run("move 8 64 8");
        host.run("Buddy, vem cá");
        assertTrue(buddy.distanceToSqr(host.player) < 4);
        host.run("Buddy, clear this area");
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            heard.addAll(host.run("tick 10"));
        }
        assertTrue(heard.contains("§b[Buddy]§r Parei."), heard.toString());
        assertTrue(heard.contains("§b[Buddy]§r Cheguei!"), heard.toString());
        assertTrue(heard.contains("§b[Buddy]§r Mark both corners with the wand before asking for this."));
    }

    static MitaVikEntity adopt(ExampleHost host) {
        host.run("hold mitavik:mitavik_allay_spawn_egg");
        host.run("use 2 63 2");
        MitaVikEntity buddy = host.overworld.getEntitiesOfClass(MitaVikEntity.class,
                new AABB(-8, 60, -8, 8, 70, 8)).getFirst();
        host.run("click " + buddy.getId());
        host.run("close");
        return buddy;
    }
}
