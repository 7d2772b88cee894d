/*
 * Plays out a companion's life through a scripted ExampleHost: each test makes a fresh host with
 * newHost and adopts a companion with adopt (adopt(host, 2) puts it at 2 64 2, as the compass
 * check shows). It then types host lines such as tick, move, slot and /mitavik commands and checks
 * the entity afterwards. Bond points and levels, the gift slot, the tool belt and torch, a bound
 * compass, saving and reloading, a portal crossing and the chunk ticket are covered, each test on
 * its own host.
 */
package com.mitavik.entity;

import static com.mitavik.HostSteps.adopt;
import static com.mitavik.HostSteps.companions;
import static com.mitavik.HostSteps.hear;
import static com.mitavik.HostSteps.newHost;
import static com.mitavik.HostSteps.pass;
import static com.mitavik.HostSteps.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.ai.chat.ChatManager;
import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.init.ModTicketTypes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** Bond, gifts, equipment, compass, saving, dimensions and the chunk ticket. */
class CompanionLifeTest {

    /**
     * Bond points add up as 10 from the sleep step, then 2 for the @-addressed line (12), 1 for
     * the pickup (13) and 1 for 6000 ticks of company, five minutes at 20 a second (14). Adding 36
     * reaches 50, the level 1 threshold (the panel test shows 15 points leaving 35 to go). Both
     * maximum and current health go from 20 to 22.
     */
    @Test
    void bondGrowsFromSleepTalkPickupsAndCompanyAndALevelUpRaisesHealth() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        host.run("sleep on");
        host.run("tick 80");
        host.run("sleep off");
        assertEquals(10, buddy.getBondPoints(), "one sleep bonus per day");
        host.run("@Buddy hello");
        assertEquals(12, buddy.getBondPoints());
        // Two diamonds are dropped, yet the bond rises by 1 for the pickup, not by 1 per diamond.
        host.run("drop diamond 2 2 64 2");
        host.run("tick 10");
        assertEquals(13, buddy.getBondPoints());
        pass(host, 6000);
        assertEquals(14, buddy.getBondPoints(), "five minutes of company");
        buddy.addBondPoints(36);
        assertEquals(1, buddy.getBondLevel());
        assertEquals(22, buddy.getMaxHealth());
        assertEquals(22, buddy.getHealth());
        assertEquals("Your bond with Buddy grew to level 1!", host.player.received.getLast().getString());
    }

    /**
     * The first slot run carries rotten flesh from hotbar slot 0 onto the gift slot, where it is
     * refused and the bond stays 0. The second run ends with the two favourites from hotbar slot 1
     * on the gift slot, which raises the bond by 15 only once. offerGift then refuses another
     * favourite.
     */
    @Test
    void aFavouriteInTheGiftSlotRaisesTheBondOnceAndOtherItemsAreRefused() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        Item favourite = buddy.getFavouriteItems().getFirst();
        Item other = Items.ROTTEN_FLESH;
        // This check keeps the refused item from being a favourite by chance.
        assertFalse(buddy.getFavouriteItems().contains(other));
        host.player.getInventory().setItem(0, new ItemStack(other));
        host.player.getInventory().setItem(1, new ItemStack(favourite, 2));
        // The settings tab holds the gift slot (42); hotbar slots 0 and 1 are panel slots 73 and 74.
        run(host, "/mitavik inventory", "button 1", "slot 73", "slot 42");
        assertEquals(0, buddy.getBondPoints());
        run(host, "slot 42", "slot 73", "slot 74", "slot 42");
        assertEquals(15, buddy.getBondPoints());
        assertFalse(buddy.offerGift(new ItemStack(favourite)), "the next favourite waits out the cooldown");
    }

    @Test
    void wornArmourCountsTheTorchRisesInTheDarkAndWorkTakesTheRightBeltTool() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        run(host, "give iron_chestplate", "give iron_helmet", "give torch", "give iron_axe", "give iron_pickaxe",
                "give diamond_sword", "/mitavik inventory");
        // Hotbar 73.. onto chest 37, head 36, torch 41, axe 44, pickaxe 43, weapon 40.
        List.of("73 37", "74 36", "75 41", "76 44", "77 43", "78 40").forEach(pair -> {
            host.run("slot " + pair.split(" ")[0]);
            host.run("slot " + pair.split(" ")[1]);
        });
        host.run("close");
        // Armour 8 is the iron chestplate's 6 plus the iron helmet's 2, so both moved pieces are
        // worn.
        assertTrue(host.run("/mitavik info").getFirst().contains("\nWeapon Diamond Sword\nArmour 8\nTorch Torch\n"));
        host.run("light 3");
        host.run("tick 40");
        assertTrue(buddy.isTorchLit());
        host.run("light 15");
        host.run("tick 40");
        assertFalse(buddy.isTorchLit());
        assertTrue(buddy.getToolFor(Blocks.STONE.defaultBlockState()).is(Items.IRON_PICKAXE));
        assertTrue(buddy.getToolFor(Blocks.OAK_LOG.defaultBlockState()).is(Items.IRON_AXE));
        assertTrue(buddy.getToolFor(Blocks.OAK_LEAVES.defaultBlockState()).isEmpty());
        // The chop order at 6 64 0 puts the belt axe in the main hand while the companion works.
        // Once it reports 5 logs, the diamond sword is in hand again, so the work tool is swapped
        // back when the job ends.
        host.run("tree 6 64 0");
        host.run("aim 6 64 0");
        host.run("/mitavik order chop");
        host.run("tick 20");
        assertTrue(buddy.getWeaponItem().is(Items.IRON_AXE), "the axe is in hand while chopping");
        hear(host, "Done, 5 logs down, already tucked away.");
        assertTrue(buddy.getWeaponItem().is(Items.DIAMOND_SWORD));
    }

    /**
     * After the player moves to 20 64 -10 and 60 ticks pass, the lodestone target equals the
     * companion's current block and its x is past 15. So the compass follows the companion rather
     * than staying on 2 64 2.
     */
    @Test
    void aPlainCompassClickedOnTheCompanionKeepsPointingAtIt() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        host.run("hold compass");
        assertEquals(List.of("The compass now points to Buddy."), host.run("click " + buddy.getId()));
        assertTrue(host.look().getFirst().endsWith("holding 1x compass \"Compass to Buddy\" pointing at 2 64 2"));
        host.run("move 20 64 -10");
        host.run("tick 60");
        BlockPos target = host.player.getMainHandItem().get(DataComponents.LODESTONE_TRACKER).target().orElseThrow().pos();
        assertEquals(buddy.blockPosition(), target);
        assertTrue(target.getX() > 15);
    }

    @Test
    void savingAndLoadingKeepsBagBeltWeaponBondTastesOrderAndChatMemory() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        host.run("/mitavik name Luna");
        host.run("drop cobblestone 10 2 64 2");
        host.run("tick 5");
        buddy.getToolBelt().setItem(1, new ItemStack(Items.IRON_AXE));
        host.run("@Luna hello");
        // Waits at most 60 steps of 10 ticks for the reply, so chat memory holds one exchange
        // before the snapshot is taken.
        for (int i = 0; i < 60 && buddy.getChatManager().exportHistory().isEmpty(); i++) {
            host.run("tick 10");
        }
        host.run("/mitavik order guard");
        List<Item> tastes = buddy.getFavouriteItems();
        List<ChatManager.Exchange> memory = buddy.getChatManager().exportHistory();
        int bond = buddy.getBondPoints();
        // Saved mid-work: the belt axe's copy is in hand, the sword remembered.
        buddy.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        buddy.equipWorkTool(buddy.getAxeItem());
        assertEquals(List.of("saved and reloaded 1 companion(s)"), host.run("save"));
        MitaVikEntity loaded = companions(host).getFirst();
        // Reloading builds a new entity: the old one is removed and the identity carries over
        // through the UUID.
        assertTrue(loaded != buddy && buddy.isRemoved());
        assertEquals(buddy.getUUID(), loaded.getUUID());
        assertEquals("Luna", loaded.getCompanionName());
        assertEquals(10, loaded.getCompanionInventory().getItem(0).getCount());
        assertTrue(loaded.getToolBelt().getAxe().is(Items.IRON_AXE));
        // The axe copy was in hand at save time, so the loaded companion holding the iron sword
        // shows that the set-aside weapon is what gets saved.
        assertTrue(loaded.getWeaponItem().is(Items.IRON_SWORD));
        assertEquals(bond, loaded.getBondPoints());
        assertEquals(tastes, loaded.getFavouriteItems());
        assertEquals(CompanionOrder.GUARD, loaded.getOrder());
        assertEquals(1, memory.size());
        assertEquals(memory, loaded.getChatManager().exportHistory());
        assertTrue(host.run("/mitavik list").contains(" ➤ Luna ⚓ stay · 2m · ❤ 20/20 · 🔗 0"));
    }

    /**
     * After /mitavik stay, only the first-adopted companion crosses: it reports following, changes
     * level and lands within 4 blocks of the player (squared distance under 16). The one at 6
     * stays in the overworld.
     */
    @Test
    void aFollowingCompanionComesThroughThePortalAndAStayingOneWaits() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity follower = adopt(host, 2);
        MitaVikEntity stayer = adopt(host, 6);
        host.run("/mitavik stay");
        assertEquals(List.of("Buddy followed you through the portal."), host.run("dimension nether"));
        assertEquals(host.nether, follower.level());
        assertTrue(follower.distanceToSqr(host.player) < 16);
        assertEquals(host.overworld, stayer.level());
    }

    /**
     * The ticket is looked up at level 2 on the companion's chunk. 2 64 2 lies in chunk (0, 0).
     * After the player moves to 100 64 40 and calls the companion, chunk (100 >> 4, 40 >> 4) = (6,
     * 2) holds a ticket, so the ticket follows the companion.
     */
    @Test
    void theCompanionKeepsATicketOnTheChunkItIsIn() throws Exception {
        ExampleHost host = newHost();
        MitaVikEntity buddy = adopt(host, 2);
        host.run("tick 40");
        assertTrue(host.overworld.getChunkSource().tickets.contains(
                new ServerChunkCache.Ticket(ModTicketTypes.COMPANION_LOADED.get(), new ChunkPos(0, 0), 2)));
        host.run("move 100 64 40");
        host.run("/mitavik call");
        host.run("tick 40");
        assertEquals(ChunkPos.containing(buddy.blockPosition()), new ChunkPos(6, 2));
        assertTrue(host.overworld.getChunkSource().tickets.contains(
                new ServerChunkCache.Ticket(ModTicketTypes.COMPANION_LOADED.get(), new ChunkPos(6, 2), 2)));
    }
}
