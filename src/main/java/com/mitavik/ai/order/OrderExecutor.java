/*
 * Turns a parsed chat command into action on the companion. run checks the orders config switch
 * and the downed state, then dispatches to one handler per command. Most handlers either record a
 * task through setOrder with a target position and tick budget, or, for come, stay and follow,
 * clear any task and switch the companion's mode directly. Each handler replies in both languages
 * through the chat manager. The find handlers store a hit with setLastFoundStructure, which guide
 * later reads as its destination, so a successful find has to come before guide.
 */
package com.mitavik.ai.order;

import com.mitavik.config.MitaVikConfig;
import com.mitavik.data.CompanionInventory;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;
import com.mitavik.item.AreaWandItem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Executes an {@link OrderParser.Command}. Maps every command to a {@code setOrder}
 * call (for the ones in the automation system) or to an immediate action
 * (for COME/STAY/FOLLOW) that doesn't need the entity ticking to take effect.
 *
 * <p>{@link OrderParser.Command#GIVE} walks the companion's own extra inventory
 * and moves every stack the player has room for to the player.
 */
public final class OrderExecutor {

    private static final int SCOUT_TICKS = 800; // 40 seconds of aerial scouting
    /**
     * Tick budget for the gather order; at 20 ticks per second this is 25 seconds.
     */
    private static final int GATHER_TICKS = 500;
    private static final int ACKNOWLEDGE_TICKS = 16; // cheer duration after accepting an order

    private OrderExecutor() {}

    /**
     * Dispatch {@code command} against {@code companion} on behalf of
     * {@code owner}. Returns {@code true} if the command was handled, including
     * the cases where the companion refuses and explains why via its chat
     * manager; {@code false} if orders are disabled or nothing applied.
     */
    public static boolean run(ServerPlayer owner, MitaVikEntity companion, OrderParser.Command command) {
        // With orders disabled this returns false before any reply, so nothing is said and no
        // cheer plays.
        if (!MitaVikConfig.ORDERS_ENABLED.get()) {
            return false;
        }
        // A downed companion gives the refusal and counts as handled, so run returns true but
        // returns before the cheer.
        if (refuseWhileDowned(companion)) {
            return true;
        }
        boolean acted = switch (command) {
            case CHOP -> chop(owner, companion);
            case SCOUT -> scout(companion);
            case GATHER -> gather(companion);
            case GUARD -> guard(companion);
            case FIND_VILLAGE -> findVillage(owner, companion);
            case FIND_CAVE -> findCave(owner, companion);
            case COME -> come(owner, companion);
            case STAY -> stay(companion);
            case FOLLOW -> follow(companion);
            case STOP -> stop(companion);
            case GIVE -> give(owner, companion);
            case STORE -> store(owner, companion);
            case CLEAR_AREA -> clearArea(owner, companion);
            case GUIDE -> guide(owner, companion);
            // NONE maps to false, so an unrecognised message neither acts nor cheers.
            case NONE -> false;
        };
        // Handler refusals such as a missing axe or no tree also return true, so the cheer plays
        // for them as well; only a false from a handler skips it.
        if (acted) {
            companion.cheer(ACKNOWLEDGE_TICKS);
        }
        return acted;
    }

    private static boolean refuseWhileDowned(MitaVikEntity companion) {
        if (!companion.isDowned()) {
            return false;
        }
        companion.getChatManager().announce(
                "Tô caído, não consigo fazer nada agora. Uma maçã dourada me levanta mais rápido.",
                "I'm down, I can't do anything right now. A golden apple gets me up faster."
        );
        return true;
    }

    private static boolean chop(ServerPlayer owner, MitaVikEntity companion) {
        // The axe check applies only when the config requires it, and the refusal still counts as
        // handled.
        if (MitaVikConfig.CHOP_REQUIRES_AXE.get() && !companion.hasAxe()) {
            companion.getChatManager().announce(
                    "Sem machado eu não dou conta. Me passa um.",
                    "I can't do it without an axe. Pass me one."
            );
            return true;
        }
        BlockPos tree = TreeFinder.pointedAt(owner);
        if (tree == null) {
            companion.getChatManager().announce(
                    "Não tô vendo árvore nenhuma. Aponta pra uma e fala de novo.",
                    "I don't see a tree. Look at one and say it again."
            );
            return true;
        }
        // The log count is taken before the order is set and is used only to quote the tree size
        // in the reply.
        int logs = TreeFinder.countLogs(companion.level(), tree);
        companion.setOrder(CompanionOrder.CHOP, tree, 0);
        companion.getChatManager().announce(
                "Deixa comigo, são " + logs + " troncos.",
                "On it, that's " + logs + " logs."
        );
        return true;
    }

    private static boolean scout(MitaVikEntity companion) {
        companion.setOrder(CompanionOrder.SCOUT, null, SCOUT_TICKS);
        return true;
    }

    private static boolean gather(MitaVikEntity companion) {
        companion.setOrder(CompanionOrder.GATHER, null, GATHER_TICKS);
        companion.getChatManager().announce(
                "Beleza, vou catar tudo que tá caído por aqui.",
                "Alright, sweeping up everything lying around."
        );
        return true;
    }

    private static boolean guard(MitaVikEntity companion) {
        companion.setMode(CompanionMode.STAY);
        // Mode is set to STAY first, and the guard anchor is the companion's own block position at
        // the moment of the command, not the owner's.
        companion.setOrder(CompanionOrder.GUARD, companion.blockPosition(), 0);
        companion.getChatManager().announce(
                "Fico de olho aqui. Pode ir tranquilo.",
                "I'll watch this spot. Go on."
        );
        return true;
    }

    private static boolean findVillage(ServerPlayer owner, MitaVikEntity companion) {
        // Structure lookups need a ServerLevel; on any other level the command is not handled and
        // run returns false.
        if (!(companion.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos village = StructureFinder.findVillage(level, companion.blockPosition());
        // A null result still starts the scout order, with a null target. Only a hit overwrites
        // the stored last structure, so a place found earlier stays available to guide.
        if (village != null) {
            // Village results are lifted to the surface height of their column before being
            // stored, whereas cave results keep the located position unchanged.
            village = surfaceAbove(level, village);
            companion.setLastFoundStructure(village);
        }
        companion.setOrder(CompanionOrder.SCOUT_VILLAGE, village, SCOUT_TICKS);
        companion.getChatManager().announce(
                "Vou subir pra dar uma olhada, pode ser que ache uma vila!",
                "Going up for a look, might spot a village!"
        );
        return true;
    }

    private static boolean findCave(ServerPlayer owner, MitaVikEntity companion) {
        if (!(companion.level() instanceof ServerLevel level)) {
            return false;
        }
        BlockPos cave = StructureFinder.findCave(level, companion.blockPosition());
        if (cave != null) {
            companion.setLastFoundStructure(cave);
        }
        companion.setOrder(CompanionOrder.SCOUT_CAVE, cave, SCOUT_TICKS);
        companion.getChatManager().announce(
                "Vou subir pra dar uma olhada, pode ser que ache uma caverna!",
                "Going up for a look, might spot a cave!"
        );
        return true;
    }

    private static BlockPos surfaceAbove(ServerLevel level, BlockPos pos) {
        // WORLD_SURFACE gives the surface height of the column at this X and Z, so the returned
        // position keeps X and Z and replaces only Y.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        return new BlockPos(pos.getX(), y, pos.getZ());
    }

    private static boolean guide(ServerPlayer owner, MitaVikEntity companion) {
        // The destination exists only after an earlier find village or find cave got a hit.
        BlockPos destination = companion.getLastFoundStructure();
        if (destination == null) {
            companion.getChatManager().announce(
                    "Não sei pra onde te levar. Peça pra eu achar uma vila ou caverna primeiro.",
                    "I don't know where to take you. Ask me to find a village or cave first."
            );
            return true;
        }
        companion.setOrder(CompanionOrder.GUIDE, destination, 0);
        return true;
    }

    private static boolean come(ServerPlayer owner, MitaVikEntity companion) {
        companion.clearOrder();
        companion.setMode(CompanionMode.FOLLOW);
        // The teleport happens only when both are in the same level; across levels the companion
        // just switches to follow and still replies. The one-block Y offset lands it above the
        // owner's position.
        if (companion.level() == owner.level()) {
            companion.teleportTo(owner.getX(), owner.getY() + 1.0, owner.getZ());
        }
        companion.getChatManager().announce("Cheguei!", "Right here!");
        return true;
    }

    private static boolean stay(MitaVikEntity companion) {
        companion.clearOrder();
        companion.setMode(CompanionMode.STAY);
        companion.getChatManager().announce(
                "Tá bom, fico aqui.",
                "Okay, I'll wait here."
        );
        return true;
    }

    private static boolean follow(MitaVikEntity companion) {
        companion.clearOrder();
        companion.setMode(CompanionMode.FOLLOW);
        companion.getChatManager().announce(
                "Bora, tô atrás de você.",
                "Let's go, right behind you."
        );
        return true;
    }

    private static boolean stop(MitaVikEntity companion) {
        // With no active order this returns false, so run reports the command as not handled and
        // skips the cheer.
        if (!companion.hasOrder()) {
            // Don't claim we "stopped" something that wasn't happening.
            return false;
        }
        companion.clearOrder();
        companion.getChatManager().announce("Parei.", "Stopped.");
        return true;
    }

    private static boolean give(ServerPlayer owner, MitaVikEntity companion) {
        CompanionInventory inventory = companion.getCompanionInventory();
        int handed = 0;
        // Walks every slot of the companion's own inventory and skips empty ones.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            int count = stack.getCount();
            // Inventory.add shrinks the passed stack in place by what it inserted, so the
            // comparison with the saved count catches a partial insert whatever add returns. For
            // example, 64 items with room for 40 leaves 24 in the slot and adds 40 to handed.
            if (owner.getInventory().add(stack) || stack.getCount() < count) {
                // Only what went in counts toward the total. What did not fit stays in the
                // companion's inventory.
                inventory.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
                handed += count - stack.getCount();
            }
        }
        // The total counts items, not stacks. Zero moved, whether the bag was empty or the owner
        // had no room, gives the empty-bag line.
        companion.getChatManager().announce(
                handed > 0 ? "Toma, " + handed + " itens." : "Tô sem nada na mochila.",
                handed > 0 ? "Here, " + handed + " items." : "My bag's empty."
        );
        return true;
    }

    private static boolean store(ServerPlayer owner, MitaVikEntity companion) {
        // The chest position comes from what the owner is pointing at; only that position is
        // handed to the order, and the reply is sent before any storing happens.
        BlockPos chest = ContainerFinder.pointedAt(owner);
        if (chest == null) {
            companion.getChatManager().announce(
                    "Não achei baú nenhum por aqui. Chega perto de um e fala de novo.",
                    "I can't find a chest around here. Get close to one and say it again."
            );
            return true;
        }
        companion.setOrder(CompanionOrder.STORE, chest, 0);
        companion.getChatManager().announce(
                "Beleza, vou guardar minhas coisas aí.",
                "Alright, I'll stash my things there."
        );
        return true;
    }

    private static boolean clearArea(ServerPlayer owner, MitaVikEntity companion) {
        // The selection is read from whatever the owner holds in the main hand; a null selection
        // gets a reply asking for both corners and still counts as handled.
        ItemStack wand = owner.getMainHandItem();
        AreaSelection selection = AreaWandItem.readSelection(wand);
        if (selection == null) {
            companion.getChatManager().announce(
                    "Marca os dois pontos com a vara antes de pedir isso.",
                    "Mark both corners with the wand before asking for this."
            );
            return true;
        }
        return assignClearArea(companion, selection);
    }

    /**
     * Validates {@code selection} against the configured size limits and, if it
     * fits, assigns the area-clearing task to {@code companion}.
     */
    public static boolean assignClearArea(MitaVikEntity companion, AreaSelection selection) {
        // This public entry does not go through run, so it repeats the downed check itself; it
        // does not check the orders switch and does not cheer.
        if (refuseWhileDowned(companion)) {
            return true;
        }
        BlockPos min = selection.min();
        BlockPos max = selection.max();
        // The footprint is the larger of the two horizontal spans, counted inclusively. For
        // example, min X 0, Z 0 and max X 9, Z 4 gives max(9, 4) + 1 = 10 blocks.
        int footprint = Math.max(max.getX() - min.getX(), max.getZ() - min.getZ()) + 1;
        // Depth is checked against its own limit; either value over its limit refuses the whole
        // area.
        if (footprint > MitaVikConfig.AREA_TOOL_MAX_FOOTPRINT.get() || selection.depth() > MitaVikConfig.AREA_TOOL_MAX_DEPTH.get()) {
            companion.getChatManager().announce(
                    "Essa área tá grande demais pra mim. Marca uma menor.",
                    "That area is too big for me. Mark a smaller one."
            );
            return true;
        }
        // The pending area is stored before setOrder, and the order's target is the selection's
        // min corner.
        companion.setPendingArea(selection);
        companion.setOrder(CompanionOrder.CLEAR_AREA, selection.min(), 0);
        companion.getChatManager().announce(
                "Pode deixar, vou quebrar essa área.",
                "On it, I'll clear that area."
        );
        return true;
    }
}
