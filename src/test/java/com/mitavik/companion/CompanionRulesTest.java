/*
 * Checks the companion's rule helpers with chosen inputs: bond points to levels, favourites rolled
 * from a UUID and saved as text, and the pickup filter's three modes. It also checks, in a live
 * host, how an owner's companions are found by name and put in order.
 */
package com.mitavik.companion;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.entity.MitaVikEntity;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The rules the companion's life rests on: bond ladder, tastes, pickup filter, finding companions. */
class CompanionRulesTest {

    @Test
    void bondProgressionClimbsTheLadderAndMigratesOldSaves() {
        assertEquals(0, BondProgression.levelFor(-5));
        assertEquals(0, BondProgression.levelFor(49));
        // Level 1 starts at 50 points; anything below that, negatives included, is level 0.
        assertEquals(1, BondProgression.levelFor(50));
        assertEquals(3, BondProgression.levelFor(400));
        assertEquals(5, BondProgression.levelFor(5000));
        // 400 points sit in level 3, which runs from 350 to 700: 300 points to go and 50 of 350
        // done.
        assertEquals(300, BondProgression.pointsToNextLevel(400));
        // At 1200, the cap, there is nothing left to earn and progress reads full.
        assertEquals(0, BondProgression.pointsToNextLevel(1200));
        assertEquals(50F / 350F, BondProgression.progressInLevel(400), 1e-6);
        assertEquals(1F, BondProgression.progressInLevel(1200));
        assertEquals(1200, BondProgression.clamp(9999));
        // Old values up to 250 carry over unchanged, while 420 becomes 700 and 550 becomes the
        // 1200 cap.
        assertEquals(0, BondProgression.migrateLegacyPoints(-1));
        assertEquals(250, BondProgression.migrateLegacyPoints(250));
        assertEquals(700, BondProgression.migrateLegacyPoints(420));
        assertEquals(1200, BondProgression.migrateLegacyPoints(550));
    }

    @Test
    void tastesAreThreeStableFavouritesFromThePoolAndSurviveTheirSavedForm() {
        UUID id = UUID.fromString("12345678-1234-1234-1234-123456789abc");
        List<Item> tastes = CompanionTastes.rollFor(id);
        // Rolling twice for the same UUID gives the same list.
        assertEquals(tastes, CompanionTastes.rollFor(id));
        assertEquals(3, new HashSet<>(tastes).size());
        assertTrue(CompanionTastes.pool().containsAll(tastes));
        assertEquals(2, CompanionTastes.pickIndices(7L, 2, 3).length);
        // Decoding skips the unknown item id and the malformed "::" entry, so the encoded list
        // comes back unchanged.
        assertEquals(tastes, CompanionTastes.decode(CompanionTastes.encode(tastes) + ",minecraft:no_such_item,::"));
        assertEquals(List.of(), CompanionTastes.decode(" "));
        assertTrue(CompanionTastes.likes(tastes, new ItemStack(tastes.get(1))));
        // The empty stack is not liked.
        assertFalse(CompanionTastes.likes(tastes, ItemStack.EMPTY));
    }

    @Test
    void pickupFilterIsFreeWhitelistOrBlacklist() {
        // The unknown bogus:item is dropped on decoding, so encoding later writes only the
        // diamond.
        List<Item> listed = PickupFilter.decode("minecraft:diamond, bogus:item");
        ItemStack diamond = new ItemStack(Items.DIAMOND);
        ItemStack dirt = new ItemStack(Items.DIRT);
        assertEquals(List.of(Items.DIAMOND), listed);
        assertTrue(PickupFilter.allows(listed, PickupFilter.Mode.FREE, dirt));
        // FREE lets a real item through, but not the empty stack.
        assertFalse(PickupFilter.allows(listed, PickupFilter.Mode.FREE, ItemStack.EMPTY));
        assertTrue(PickupFilter.allows(listed, PickupFilter.Mode.WHITELIST, diamond));
        assertFalse(PickupFilter.allows(listed, PickupFilter.Mode.WHITELIST, dirt));
        assertFalse(PickupFilter.allows(listed, PickupFilter.Mode.BLACKLIST, diamond));
        assertTrue(PickupFilter.allows(listed, PickupFilter.Mode.BLACKLIST, dirt));
        // next wraps from BLACKLIST back to FREE, and an out-of-range ordinal falls back to FREE.
        assertEquals(PickupFilter.Mode.FREE, PickupFilter.Mode.BLACKLIST.next());
        assertEquals(PickupFilter.Mode.FREE, PickupFilter.Mode.byOrdinal(7));
        assertEquals("minecraft:diamond", PickupFilter.encode(listed));
    }

    @Test
    void companionsAreFoundByExactOrUniquePrefixNameAndTheActiveOneComesFirst() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity alba = adopt(host, 2);
        host.run("/mitavik name Alba");
        MitaVikEntity alice = adopt(host, 6);
        host.run("/mitavik name Alice");
        MitaVikEntity al = adopt(host, 8);
        host.run("/mitavik name Al");
        // An exact name match, ignoring case, wins even though Alba and Alice also start with
        // "al".
        assertEquals(al, CompanionResolver.findByName(host.player, "AL"));
        assertEquals(alice, CompanionResolver.findByName(host.player, "ali"));
        al.setCompanionName("Zed");
        // With Al renamed, "al" is a prefix of both Alba and Alice, and an ambiguous prefix gives
        // null.
        assertNull(CompanionResolver.findByName(host.player, "al"), "two prefix matches are no match");
        assertNull(CompanionResolver.findByName(host.player, " "));
        // isNameTaken skips the companion passed in as the one being named.
        assertTrue(CompanionResolver.isNameTaken(host.player, "alba", alice));
        assertFalse(CompanionResolver.isNameTaken(host.player, "alba", alba));
        // Several flagged active: the nearest wins and the others are cleared.
        alba.setActiveCompanion(true);
        // Al was flagged active too; Alba, at 2 blocks, is the nearest and keeps the flag.
        assertEquals(alba, CompanionResolver.getActive(host.player));
        assertFalse(al.isActiveCompanion());
        // Nearest first: Alba at 2, Alice at 6, Al at 8.
        assertEquals(List.of(alba, alice, al), CompanionResolver.getCompanions(host.player));
        host.run("/mitavik stay");
        host.run("dimension nether");
        assertEquals(alba, CompanionResolver.getCompanions(host.player).getFirst(), "the active one first, even from afar");
        // Across dimensions the distance reads Double.MAX_VALUE, yet the active companion still
        // heads the list.
        assertEquals(Double.MAX_VALUE, CompanionResolver.distanceToSqr(host.player, alba));
    }
}
