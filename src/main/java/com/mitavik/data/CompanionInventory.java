package com.mitavik.data;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The companion's bag: 36 general slots, laid out on the panel as four rows of nine.
 * Pickups, felled logs and cleared blocks land here; it is saved with the entity and
 * dropped on death.
 */
public class CompanionInventory extends SimpleContainer {

    /** Number of bag slots (4 rows × 9 columns on the panel). */
    public static final int SIZE = 36;

    public CompanionInventory() {
        super(SIZE);
    }

    /**
     * Whether at least one more item could go in: an empty slot, or a stack that is not
     * full yet. Coarse gate for the pickup goals; {@link #canAddItem} decides per stack.
     */
    public boolean hasSpace() {
        for (int index = 0; index < getContainerSize(); index++) {
            ItemStack stack = getItem(index);
            // A partial stack counts as room, though only the same item can fill it.
            if (stack.isEmpty() || stack.getCount() < Math.min(stack.getMaxStackSize(), getMaxStackSize())) {
                return true;
            }
        }
        return false;
    }
}
