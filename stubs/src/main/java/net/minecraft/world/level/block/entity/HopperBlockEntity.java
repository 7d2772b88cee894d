// Stand-in for the host game's HopperBlockEntity: only what MitaVik calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class HopperBlockEntity {
    /**
     * Moves {@code stack} into {@code destination}: first onto matching stacks, then into empty
     * slots. Returns what did not fit.
     */
    public static ItemStack addItem(@Nullable Container source, Container destination, ItemStack stack,
            @Nullable Direction side) {
        ItemStack left = stack.copy();
        // Matching stacks are filled before any empty slot; the game's hopper walks the slots once
        // in order, so an earlier empty slot takes the items first.
        for (int pass = 0; pass < 2 && !left.isEmpty(); pass++) {
            for (int i = 0; i < destination.getContainerSize() && !left.isEmpty(); i++) {
                if (!destination.canPlaceItem(i, left)) continue;
                ItemStack slot = destination.getItem(i);
                int limit = Math.min(destination.getMaxStackSize(), left.getMaxStackSize());
                if (pass == 0 && !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, left)) {
                    int moved = Math.min(left.getCount(), limit - slot.getCount());
                    if (moved > 0) {
                        slot.grow(moved);
                        left.shrink(moved);
                    }
                } else if (pass == 1 && slot.isEmpty()) {
                    int moved = Math.min(left.getCount(), limit);
                    destination.setItem(i, left.copyWithCount(moved));
                    left.shrink(moved);
                }
            }
        }
        destination.setChanged();
        return left.isEmpty() ? ItemStack.EMPTY : left;
    }
}
