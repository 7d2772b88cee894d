/*
 * Types each /mitavik command and the adopting click as the player would and checks the exact
 * lines sent back. It also checks the companion state they change: owner, active flag, name,
 * gender, colour, mode, position, pickup and bag. Several tests adopt two companions at different
 * distances to see which one a command acts on.
 */
package com.mitavik.command;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.count;
import static com.mitavik.HostSteps.hatch;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.CompanionMode;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.gui.CompanionInventoryMenu;

import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Getting a companion and the /mitavik commands, typed as the player types them. */
class CompanionCommandsTest {
    /**
     * The reply for a player with no companion, shared by several tests.
     */
    private static final String NO_COMPANION = "You have no companion. Use a spawn egg and right-click it to adopt one.";

    @Test
    void theSpawnEggHatchesAnUnownedCompanionThatTheFirstClickAdoptsAndAStrangerCannot() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = hatch(host, 2);
        // A freshly hatched companion has no owner until someone clicks it.
        assertNull(buddy.getOwnerUUID());
        assertEquals(List.of("Buddy is now your companion!"), host.run("click " + buddy.getId()));
        assertEquals(host.player.getUUID(), buddy.getOwnerUUID());
        assertTrue(buddy.isActiveCompanion());
        assertEquals(3, buddy.getFavouriteItems().size());
        // Adoption opens the companion panel on tab 2.
        assertEquals(2, ((CompanionInventoryMenu) host.player.containerMenu).getActiveTab());
        hear(host, line -> line.startsWith("§b[Buddy]§r "));
        host.run("player Alex");
        // A second player cannot take an owned companion and still has none of their own.
        assertEquals(List.of("[Alex] Buddy already has an owner."), host.run("click " + buddy.getId()));
        assertTrue(host.run("/mitavik list").contains("[Alex] " + NO_COMPANION));
    }

    @Test
    void listShowsEveryOwnCompanionAndSelectChoosesTheActiveOne() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity first = adopt(host, 2);
        MitaVikEntity second = adopt(host, 6);
        host.run("/mitavik name Nova");
        List<String> list = host.run("/mitavik list");
        assertEquals("Your companions (2):", list.getFirst());
        // The companion just adopted and renamed is marked active with ➤; the other is indented
        // instead.
        assertTrue(list.contains(" ➤ Nova 🧭 follow · 8m · ❤ 20/20 · 🔗 0"));
        assertTrue(list.contains("   Buddy 🧭 follow · 2m · ❤ 20/20 · 🔗 0"));
        assertEquals(List.of("No companion of yours is called Nobody."), host.run("/mitavik select Nobody"));
        // A lower-case prefix is enough to select the companion, and only that one stays active
        // afterwards.
        assertEquals(List.of("Buddy is now your active companion."), host.run("/mitavik select bud"));
        assertTrue(first.isActiveCompanion() && !second.isActiveCompanion());
    }

    @Test
    void nameGenderAndColourSetTheIdentityAndRefuseEmptyTakenAndBadValues() throws Exception {
        ExampleHost host = newHost();
        adopt(host, 2);
        MitaVikEntity buddy = adopt(host, 6);
        assertEquals(List.of("The name cannot be empty."), host.run("/mitavik name   "));
        // The taken-name check ignores case: "buddy" clashes with Buddy.
        assertEquals(List.of("You already have a companion called buddy."), host.run("/mitavik name buddy"));
        // The rename acts on the companion adopted last, not the first.
        assertEquals(List.of("Buddy is now called Luna."), host.run("/mitavik name Luna"));
        assertEquals(List.of("Luna is now Female."), host.run("/mitavik gender female"));
        assertEquals(List.of("Invalid colour. Use a hex code such as #FF8800."), host.run("/mitavik color #12345"));
        // Five hex digits are refused; six are accepted without the #, and the colour is shown
        // with the # in upper case.
        assertEquals(List.of("Luna's colour is now #FF8800."), host.run("/mitavik color ff8800"));
        assertEquals("female", buddy.getCompanionGender());
        assertEquals(0xFF8800, buddy.getCompanionColor());
    }

    @Test
    void modeStayFollowAndSneakClickSwitchWhatTheCompanionDoes() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        assertEquals(List.of("Buddy: mode Passive."), host.run("/mitavik mode passive"));
        assertEquals(CompanionMode.PASSIVE, buddy.getMode());
        assertEquals(List.of("Buddy: mode Stay."), host.run("/mitavik stay"));
        host.run("move 12 64 0");
        host.run("tick 40");
        // While staying, it remains short of X 3 even though the owner has moved to X 12.
        assertTrue(buddy.getX() < 3, "a staying companion keeps its place");
        host.run("/mitavik follow");
        host.run("tick 40");
        // While following, it ends within 6 blocks of the owner, since 36 is 6 squared.
        assertTrue(buddy.distanceToSqr(host.player) < 36, "a following companion comes along");
        host.run("sneak on");
        // A sneaking click switches the mode to Stay.
        assertEquals(List.of("Buddy: mode Stay."), host.run("click " + buddy.getId()));
        assertEquals(CompanionMode.STAY, buddy.getMode());
    }

    @Test
    void callBringsTheCompanionButNotFromAnotherDimensionNorWhileDown() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        host.run("/mitavik stay");
        host.run("move 20 64 20");
        assertEquals(List.of("Buddy is on the way!"), host.run("/mitavik call"));
        // The call puts it within 2 blocks of the owner and turns Stay back into Follow.
        assertTrue(buddy.distanceToSqr(host.player) < 4 && buddy.getMode() == CompanionMode.FOLLOW);
        host.run("/mitavik stay");
        host.run("dimension nether");
        assertEquals(List.of("Buddy is in another dimension (overworld)."), host.run("/mitavik call"));
        host.run("dimension overworld");
        // 50 damage against 20 health puts the companion down.
        host.run("hurt 50 " + buddy.getId());
        assertEquals(List.of("Buddy is down and cannot come right now."), host.run("/mitavik call"));
    }

    @Test
    void magnetDecidesWhetherItemsNearbyArePickedUp() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        host.run("/mitavik stay");
        assertEquals(List.of("Buddy stopped picking up items."), host.run("/mitavik magnet off"));
        host.run("drop diamond 2 2 64 2");
        host.run("tick 10");
        // With the magnet off, the two diamonds stay on the ground.
        assertTrue(buddy.getCompanionInventory().isEmpty());
        assertEquals(List.of("Buddy will pick up items nearby."), host.run("/mitavik magnet on"));
        host.run("tick 10");
        // Turning the magnet on lets the same two diamonds, still lying there, be picked up.
        assertEquals(2, count(buddy.getCompanionInventory(), Items.DIAMOND));
    }

    @Test
    void helpListsEveryCommandAndAClickPutsItInTheChat() throws Exception {
        ExampleHost host = newHost();
        List<String> help = host.run("/mitavik help");
        // From the header line to the end there are 26 lines, the header included.
        assertEquals(26, help.size() - help.indexOf("MitaVik commands"));
        assertTrue(help.contains("/mitavik call  call the companion to you"));
        // The last help line carries a click that suggests /mitavik ai in the chat box.
        assertTrue(host.player.received.getLast().getSiblings().getFirst().getStyle().clickEvent()
                instanceof ClickEvent.SuggestCommand(String command) && command.equals("/mitavik ai"));
    }

    @Test
    void infoAndTheBareCommandShowTheCompanionsCard() throws Exception {
        ExampleHost host = newHost();
        assertEquals(NO_COMPANION, host.run("/mitavik info").getLast());
        MitaVikEntity buddy = adopt(host, 2);
        List<String> card = host.run("/mitavik info");
        // The bare command prints the same card as info.
        assertEquals(card, host.run("/mitavik"));
        String text = card.getFirst();
        assertTrue(text.startsWith("== Buddy ==\nGender Male\nMode Follow\nColour #3AB3DA\nHealth 20/20\n"
                + "Bond 0/5 (0 pts)\nLikes "), text);
        // A new companion holds nothing yet: no weapon, no torch, no armour and an empty 36-slot
        // bag.
        assertTrue(text.contains("\nWeapon -\nArmour 0\nTorch -\nMagnet On\nBag 0/36\nDistance 2m\n"), text);
        // The Likes line names the first favourite by its display name.
        assertTrue(text.contains(buddy.getFavouriteItems().getFirst().getDefaultInstance().getHoverName().getString()));
    }

    @Test
    void inventoryOpensThePanelAndGiveHandsTheBagOver() throws Exception {
        ExampleHost host = newHost();
        assertEquals(NO_COMPANION, host.run("/mitavik give").getLast());
        MitaVikEntity buddy = adopt(host, 2);
        host.run("/mitavik inventory");
        // The inventory command opens the panel on tab 0, not the tab that adoption opens.
        assertEquals(0, ((CompanionInventoryMenu) host.player.containerMenu).getActiveTab());
        host.run("close");
        assertEquals(List.of("Buddy's bag is empty."), host.run("/mitavik give"));
        host.run("drop cobblestone 5 2 64 2");
        host.run("tick 10");
        // The five cobblestone picked up are handed over, and the bag is left empty.
        assertEquals(List.of("Buddy handed you 5 items."), host.run("/mitavik give"));
        assertEquals(5, count(host.player.getInventory(), Items.COBBLESTONE));
        assertTrue(buddy.getCompanionInventory().isEmpty());
    }
}
