/*
 * For a STORE order with a target position, the companion looks at that block and walks until its
 * eyes are within reach of the block centre. Then, in one tick, it moves every stack it can into
 * the container there, reports the result and clears the order. Ticks spent out of reach
 * accumulate, and after 120 of them it gives up and clears the order. An empty bag at start is
 * reported, and the order is cleared before any movement.
 */
package com.mitavik.ai.goal;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.ai.order.ContainerFinder;
import com.mitavik.data.CompanionInventory;
import com.mitavik.entity.MitaVikEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The STORE task behaviour: walk the companion to a chest and empty its inventory into it,
 * then report the result and clear the order.
 */
public class StoreItemsGoal extends Goal {
    private static final double REACH = 3.2;
    private static final int REACH_TIMEOUT = 120;

    private final MitaVikEntity companion;
    private int reachTicks;
    private int repathCooldown;

    public StoreItemsGoal(MitaVikEntity companion) {
        this.companion = companion;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return companion.getOrder() == CompanionOrder.STORE
            && companion.getOrderTarget() != null
            && companion.level() instanceof ServerLevel;
    }

    @Override
    public boolean canContinueToUse() {
        return companion.getOrder() == CompanionOrder.STORE && companion.getOrderTarget() != null;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Makes tick run on every game tick, so REACH_TIMEOUT counts real ticks spent out of
        // reach: about six seconds at 20 ticks per second.
        return true;
    }

    @Override
    public void start() {
        reachTicks = 0;
        repathCooldown = 0;
        // start cannot refuse to run, so an empty bag is handled here by announcing it and
        // clearing the order.
        if (companion.getCompanionInventory().isEmpty()) {
            companion.getChatManager().announce("Tô sem nada pra guardar.", "I've got nothing to store.");
            companion.clearOrder();
        }
    }

    @Override
    public void stop() {
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (!(companion.level() instanceof ServerLevel level)) return;
        BlockPos chest = companion.getOrderTarget();
        if (chest == null) return;

        companion.getLookControl().setLookAt(chest.getX() + 0.5, chest.getY() + 0.5, chest.getZ() + 0.5, 30.0F, 30.0F);
        if (!withinReach(chest)) {
            approach(chest);
            return;
        }
        companion.getNavigation().stop();
        storeItems(level, chest);
    }

    /**
     * Distance is measured from the eyes to the block centre in squared terms, so the limit is 3.2
     * squared, 10.24.
     */
    private boolean withinReach(BlockPos chest) {
        Vec3 centre = Vec3.atCenterOf(chest);
        return companion.getEyePosition().distanceToSqr(centre) <= REACH * REACH;
    }

    private void approach(BlockPos chest) {
        // Give up after the timeout rather than pathing at an unreachable chest forever.
        if (++reachTicks > REACH_TIMEOUT) {
            companion.getChatManager().announce("Não consegui chegar no baú.", "I couldn't reach the chest.");
            companion.clearOrder();
            return;
        }
        // The first out-of-reach tick paths at once, then moveTo is reissued every 10 ticks at
        // speed 1.2.
        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            companion.getNavigation().moveTo(chest.getX() + 0.5, chest.getY() + 0.5, chest.getZ() + 0.5, 1.2);
        }
    }

    private void storeItems(ServerLevel level, BlockPos chestPos) {
        // resolve merges a double chest into one container. It returns null when the block is
        // neither a chest nor a block entity that is a container, for example after the chest was
        // broken.
        Container container = ContainerFinder.resolve(level, chestPos);
        if (container == null) {
            companion.getChatManager().announce("Sumiu o baú, deixei pra lá.", "The chest is gone, never mind.");
            companion.clearOrder();
            return;
        }

        CompanionInventory bag = companion.getCompanionInventory();
        // Count moved items by difference so a partial fit (full chest) keeps the remainder
        // in the companion's bag.
        int moved = 0;
        boolean anyLeft = false;
        for (int index = 0; index < bag.getContainerSize(); index++) {
            ItemStack stack = bag.getItem(index);
            if (stack.isEmpty()) continue;
            // The count is read before insertion so that its difference from the remainder gives
            // the number of items moved.
            int before = stack.getCount();

            // addItem returns what did not fit, and writing that back to the slot keeps the
            // leftover. For example, 64 items with room for 20 leaves 44 in the slot, adds 20 to
            // moved and sets anyLeft.
            ItemStack remainder = HopperBlockEntity.addItem(bag, container, stack, null);
            bag.setItem(index, remainder);
            moved += before - remainder.getCount();
            if (!remainder.isEmpty()) anyLeft = true;
        }

        report(moved, anyLeft);
        companion.clearOrder();
    }

    private void report(int moved, boolean anyLeft) {
        // This case arises when every slot was empty at storage time.
        if (moved == 0 && !anyLeft) {
            companion.getChatManager().announce("Tô sem nada pra guardar.", "I've got nothing to store.");
        } else if (anyLeft) {
            companion.getChatManager().announce("Guardei o que coube, o resto ainda tá comigo.",
                "Stored what fit, I've still got the rest.");
        } else {
            companion.getChatManager().announce("Pronto, guardei tudo no baú.", "Done, everything's in the chest.");
        }
    }
}
