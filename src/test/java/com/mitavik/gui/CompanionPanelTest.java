/*
 * Drives the companion panel on the client side of an ExampleHost through typed lines such as
 * click, press, clickat x y, hover, key and type, and reads the panel back as plain text through
 * the screen helper. In that text, button labels sit in brackets and the selected tab or value in
 * parentheses, so assertions can match strings. The tests check that tabs, settings buttons,
 * colour swatches, the name field, the gift slot, order buttons and the pickup filter grid change
 * the companion.
 */
package com.mitavik.gui;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.hatch;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.companion.CompanionPersonality;
import com.mitavik.companion.PickupFilter;
import com.mitavik.entity.CompanionMode;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.ParticleEffect;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The companion panel on the single-player client, with its gift slot and pickup filter. */
class CompanionPanelTest {

    /**
     * Joins the host's screen report into one string, one entry per line; with no panel open it
     * reads "no screen".
     */
    private static String screen(ExampleHost host) {
        return String.join("\n", host.run("screen"));
    }

    /**
     * After hatch, the first click on the companion opens the help tab. Two scroll steps bring
     * later text into view, the language buttons switch the text, and escape closes both the
     * screen and the container menu.
     */
    @Test
    void adoptionOpensTheHelpTabAndTheBagTabCallsAndHandsBack() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = hatch(host, 2);
        host.run("click " + buddy.getId());
        String help = screen(host);
        assertTrue(help.startsWith("CompanionInventoryScreen: [Bag] [Orders] [Settings] (Help) [Filter] [Português] "
                + "(English)"));
        assertTrue(help.contains("they answer. E.g. \"Buddy, is it") && !help.contains("Every so often"), help);
        run(host, "scroll -1", "scroll -1");
        assertTrue(screen(host).contains("Every so often"));
        host.run("press Português");
        assertTrue(screen(host).contains("(Português) [English]") && screen(host).contains("Conversar"));
        host.run("press English");
        host.run("key escape");
        assertEquals("no screen", screen(host));
        assertFalse(host.player.containerMenu instanceof CompanionInventoryMenu);
        // Right-click and the command both open the bag tab; an oak log goes into the bag through the screen.
        host.run("click " + buddy.getId());
        assertTrue(screen(host).startsWith("CompanionInventoryScreen: (Bag)"));
        // The ten logs go from hotbar panel slot 73 into bag slot 0. Give all then hands them back
        // to hotbar slot 0.
        run(host, "key e", "give oak_log 10", "/mitavik inventory", "clickat 73", "clickat 0", "hover 0");
        String bag = screen(host);
        assertTrue(bag.startsWith("CompanionInventoryScreen: (Bag) [Orders] [Settings] [Help] [Filter] [Call] "
                + "[Give all]"));
        assertTrue(bag.endsWith("tooltip: Oak Log"), bag);
        host.run("press Give all");
        assertEquals(10, host.player.getInventory().getItem(0).getCount());
        // Call brings the companion to the player at 6 64 6, centred at x and z 6.5.
        run(host, "move 6 64 6", "press Call");
        assertTrue(buddy.getX() == 6.5 && buddy.getY() == 65 && buddy.getZ() == 6.5);
    }

    /**
     * Each settings button is labelled with the current value and moves to the next one when
     * pressed. So Gender: Male makes the companion female, and the labels afterwards show the new
     * values.
     */
    @Test
    void settingsButtonsColoursNameFieldAndGiftSlotActOnTheCompanion() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        run(host, "click " + buddy.getId(), "press Settings", "press Gender: Male", "press Manner: Cheerful",
                "press Stay", "press Magnet: On", "press Glow: End rod", "press Thinking: Notes", "tick 1");
        assertTrue(buddy.isFemale() && !buddy.isMagnetEnabled() && buddy.getMode() == CompanionMode.STAY);
        assertEquals(CompanionPersonality.CHEERFUL.next(), buddy.getPersonality());
        assertEquals(ParticleEffect.END_ROD.next(), buddy.getGlowParticle());
        assertEquals(ParticleEffect.NOTE.next(), buddy.getThinkingParticle());
        assertTrue(screen(host).contains("[Gender: Female] [Manner: Calm] [Magnet: Off] [Glow: Enchant] "
                + "[Thinking: Hearts] [Follow] (Stay) [Passive]"));
        // The swatches lie 8 a row of 12 px from (8, 108); this is the second of the second row.
        host.run("clickat 21 131");
        // Worked through: column (21 - 8) / 12 = 1 and row (131 - 108) / 12 = 1, so index 1 * 8 +
        // 1 = 9.
        assertEquals(CompanionColors.PRESETS.get(9).rgb(), buddy.getCompanionColor());
        // Typed "e" and "q" stay in the name field: the panel stays open and the hovered stone is not thrown.
        run(host, "give stone 5", "hover 73", "press Name");
        "Buddy".chars().forEach(c -> host.run("key backspace"));
        // Five backspaces, one per letter of Buddy, empty the field before typing.
        host.run("type Quee");
        assertEquals(List.of("Buddy is now called Quee."), host.run("press Rename"));
        // Pressing Name again resumes editing the current name Quee, so typing nie gives Queenie,
        // and enter applies the field just as Rename does.
        run(host, "press Name", "type nie");
        assertTrue(screen(host).contains("{Queenie_}"));
        assertEquals(List.of("Quee is now called Queenie."), host.run("key enter"));
        assertEquals(5, host.player.getInventory().getItem(0).getCount());
        assertTrue(host.overworld.getEntitiesOfClass(ItemEntity.class, buddy.getBoundingBox().inflate(9)).isEmpty());
        // The gift slot names the favourites, takes one and the bond text follows.
        Item favourite = buddy.getFavouriteItems().getFirst();
        host.player.getInventory().setItem(1, new ItemStack(favourite));
        host.run("hover 42");
        String name = favourite.getDefaultInstance().getHoverName().getString();
        assertTrue(screen(host).contains("tooltip: Gift | - " + name));
        run(host, "clickat 74", "clickat 42");
        assertEquals(15, buddy.getBondPoints());
        // 15 points at level 0 leave 35, so level 1 needs 50.
        assertTrue(screen(host).contains("Bond level 0, 35 points to the next"));
    }

    /**
     * The map keeps insertion order, so buttons are pressed in this sequence and each check sees
     * the order left by all earlier presses. That is why the refused Clear area still reads STORE
     * and the screen still shows the store order running. Come here, like Stop, leaves no order.
     */
    @Test
    void eachOrderButtonReachesTheServer() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        run(host, "tree 6 64 0", "aim 6 65 0", "place chest 1 64 -2", "click " + buddy.getId(), "press Orders");
        Map<String, CompanionOrder> orders = new LinkedHashMap<>();
        orders.put("Chop tree", CompanionOrder.CHOP);
        orders.put("Stop", CompanionOrder.NONE);
        orders.put("Scout", CompanionOrder.SCOUT);
        orders.put("Gather", CompanionOrder.GATHER);
        orders.put("Guard", CompanionOrder.GUARD);
        orders.put("Come here", CompanionOrder.NONE);
        orders.put("Find village", CompanionOrder.SCOUT_VILLAGE);
        orders.put("Find cave", CompanionOrder.SCOUT_CAVE);
        orders.put("Store", CompanionOrder.STORE);
        orders.put("Clear area", CompanionOrder.STORE); // refused: nothing marked
        orders.forEach((label, order) -> {
            host.run("press " + label);
            assertEquals(order, buddy.getOrder(), label);
        });
        assertTrue(screen(host).contains("Running: Store in chest"));
        hear(host, "§b[Buddy]§r Mark both corners with the wand before asking for this."::equals);
    }

    /**
     * The mode button cycles from Free to Only these to All but these, which is
     * PickupFilter.Mode.BLACKLIST.
     */
    @Test
    void theEighteenFilterCellsAddFromTheCursorAndRemoveWhenClicked() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        run(host, "click " + buddy.getId(), "press Filter", "press Filter: Free", "tick 1", "press Filter: Only these",
                "tick 1");
        assertEquals(PickupFilter.Mode.BLACKLIST, buddy.getPickupMode());
        // The filter tab's row, above the main tab strip, lies on the 640 x 360 screen.
        assertTrue(host.mc.screen.children().stream().anyMatch(child -> child instanceof Button tab
                && tab.getMessage().getString().equals("Filter") && tab.getY() >= 0));
        assertTrue(screen(host).contains("[Filter: All but these]"));
        List<Item> items = List.of(Items.APPLE, Items.BREAD, Items.STICK, Items.COAL, Items.RAW_IRON, Items.RAW_GOLD,
                Items.RAW_COPPER, Items.DIAMOND, Items.EMERALD, Items.REDSTONE, Items.LAPIS_LAZULI, Items.IRON_INGOT,
                Items.BONE, Items.ARROW, Items.GUNPOWDER, Items.STRING, Items.FEATHER, Items.COOKIE);
        // Cells are 16 px with 2 px gaps on an 18 px pitch from (26, 48), 9 a row; a click in a gap does nothing.
        host.player.containerMenu.setCarried(new ItemStack(Items.APPLE));
        // x 42 is 16 px past the grid's left edge at 26, inside the 2 px gap after the first cell,
        // so nothing is added.
        host.run("clickat 42 50");
        assertTrue(buddy.getPickupFilterItems().isEmpty());
        for (int i = 0; i < 18; i++) {
            host.player.containerMenu.setCarried(new ItemStack(items.get(i)));
            // Cell i is at column i % 9 and row i / 9. A y of 63 is 15 px into the first row, so
            // each click lands inside its cell; for example, i = 10 clicks (44, 81).
            host.run("clickat " + (26 + i % 9 * 18) + " " + (63 + i / 9 * 18));
        }
        assertEquals(items, buddy.getPickupFilterItems());
        // (175, 70) is column (175 - 26) / 18 = 8 and row (70 - 48) / 18 = 1, which is cell 9 + 8
        // = 17, the cookie.
        host.run("hover 175 70");
        assertTrue(screen(host).endsWith("tooltip: Cookie | Click to remove"));
        host.player.containerMenu.setCarried(ItemStack.EMPTY);
        // An empty cursor on cell 0 removes the apple and the rest move up one place, so cell 17
        // is empty afterwards.
        host.run("clickat 30 52");
        assertEquals(items.subList(1, 18), buddy.getPickupFilterItems());
        host.run("hover 175 70");
        assertTrue(screen(host).endsWith("tooltip: Click with an item to add it"));
    }
}
