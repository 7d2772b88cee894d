package com.mitavik.entity;

import static com.mitavik.HostSteps.hatch;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** What the client draws of a companion, followed from a freshly adopted one. */
class CompanionDrawingTest {

    @Test
    void tintHandsTorchSpeechHealthAndParticlesFollowTheCompanion() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = hatch(host, 2);
        host.run("key escape");
        String render = "render " + buddy.getId();
        host.run("click " + buddy.getId());
        host.run("tick 2");
        // While the greeting is composed: thinking dots under the name tag, notes sent from the server.
        List<String> thinking = host.run(render);
        assertEquals("#" + buddy.getId() + " tint ff3ab3da, main hand empty, off hand empty, name Buddy,"
                + " under it \".\"", thinking.getFirst());
        hear(host, line -> line.startsWith("§b[Buddy]§r "));
        String greeting = host.player.received.getLast().getString().substring("§b[Buddy]§r ".length());
        // The greeting is typed out under the name: two characters a tick from the first frame that shows it.
        assertTrue(host.run(render).getLast().contains("note="), "thinking particles were sent");
        host.run("tick 3");
        assertTrue(host.run(render).getFirst().endsWith("under it \"" + greeting.substring(0, 6) + "\""));
        // Whole before the server clears it (25 ticks after its last character there).
        host.run("tick " + greeting.length() / 2);
        assertTrue(host.run(render).getFirst().endsWith("under it \"" + greeting + "\""));
        // Once the line is gone the health shows, only while the crosshair rests on the companion.
        host.run("tick 40");
        host.run("aim " + buddy.getId());
        List<String> health = host.run(render);
        assertTrue(health.getFirst().endsWith("under it \"❤ 20/20\""));
        assertTrue(health.getLast().startsWith("particles shown {end_rod="));
        host.run("aim none");
        buddy.setCompanionColor(0x80C71F);
        buddy.setGlowParticle(ParticleEffect.TINTED);
        buddy.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        buddy.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH));
        host.run("tick 12");
        List<String> dressed = host.run(render);
        assertEquals("#" + buddy.getId() + " tint ff80c71f, main hand 1x iron_sword, off hand empty, name Buddy,"
                + " under it nothing", dressed.getFirst());
        assertTrue(dressed.getLast().startsWith("particles shown {dust 80c71f=1}"));
        run(host, "light 3", "tick 40");
        assertTrue(host.run(render).getFirst().contains("off hand 1x torch"));
    }
}
