/*
 * While collecting is on, walks the companion toward the nearest dropped item that it can store
 * and that it allows. canUse limits its world scan with scanCooldown and queues one inventory-full
 * message each time the inventory fills up. tick sets a new path toward the item every ten ticks.
 * The goal ends when the item is gone, collecting stops or the inventory has no space.
 */
package com.mitavik.ai.goal;

import com.mitavik.ai.chat.Situation;
import com.mitavik.entity.MitaVikEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Finds loot nearby and walks to it. Only runs while the companion is collecting.
 */
public class PickUpItemsGoal extends Goal {

    private static final double SEARCH_RADIUS = 10.0;
    private static final double GATHER_RADIUS = 26.0;

    private final MitaVikEntity companion;
    private @Nullable ItemEntity targetItem;
    private int scanCooldown;
    private int repathCooldown;
    /**
     * Set when the full message is queued and cleared once there is space again, so the message
     * repeats only after the inventory frees up and then fills again.
     */
    private boolean warnedFull;

    public PickUpItemsGoal(MitaVikEntity companion) {
        this.companion = companion;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!companion.isCollecting()) return false;
        if (!companion.getCompanionInventory().hasSpace()) {
            if (!warnedFull) {
                warnedFull = true;
                companion.getChatManager().queueAwarenessMessage("inventory_full", Situation.inventoryFull());
            }
            return false;
        }
        warnedFull = false;

        if (scanCooldown > 0) {
            scanCooldown--;
            return false;
        }
        // The cooldown counts canUse calls. With 20, the next 20 calls return false without
        // scanning.
        scanCooldown = companion.isGathering() ? 5 : 20;
        double radius = companion.isGathering() ? GATHER_RADIUS : SEARCH_RADIUS;
        // inflate grows the box on every side, so the search area is a box and not a sphere. For
        // example, with a radius of 10 plus the bond bonus, an item near a corner can be farther
        // away than that radius.
        AABB area = companion.getBoundingBox().inflate(radius + companion.getBondPickupBonus());
        List<ItemEntity> items = companion.level().getEntitiesOfClass(ItemEntity.class, area,
                item -> item.isAlive()
                        && !item.hasPickUpDelay()
                        && companion.getCompanionInventory().canAddItem(item.getItem())
                        && companion.allowsPickup(item.getItem()));
        // Picks the item with the smallest squared distance; the result is null when the list is
        // empty.
        targetItem = items.stream()
                .min(Comparator.comparingDouble(companion::distanceToSqr))
                .orElse(null);
        return targetItem != null;
    }

    @Override
    public boolean canContinueToUse() {
        ItemEntity item = targetItem;
        // Only hasSpace is rechecked here. Whether this particular stack fits was checked only
        // during the scan.
        return item != null
                && item.isAlive()
                && companion.isCollecting()
                && companion.getCompanionInventory().hasSpace();
    }

    @Override
    public void start() {
        repathCooldown = 0;
    }

    @Override
    public void stop() {
        targetItem = null;
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        ItemEntity item = targetItem;
        if (item == null || !item.isAlive()) return;
        companion.getLookControl().setLookAt(item, 10.0F, companion.getMaxHeadXRot());
        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            companion.getNavigation().moveTo(item, 1.2);
        }
    }
}
