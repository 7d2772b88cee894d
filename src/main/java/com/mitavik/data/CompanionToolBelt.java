package com.mitavik.data;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * The companion's dedicated work slots — one each for a pickaxe, an axe and a
 * shovel. Slot roles are fixed by index, {@link #mayPlace} does the tag check, and
 * each slot has its own getter.
 */
public class CompanionToolBelt extends SimpleContainer {

    /**
     * SIZE covers exactly the three role indices 0..2.
     */
    public static final int SIZE = 3;
    public static final int PICKAXE_INDEX = 0;
    public static final int AXE_INDEX = 1;
    public static final int SHOVEL_INDEX = 2;

    public CompanionToolBelt() {
        super(SIZE);
    }

    // =============================================================
    // Per-slot reads
    // =============================================================

    public ItemStack getPickaxe() {
        return getItem(PICKAXE_INDEX);
    }

    public ItemStack getAxe() {
        return getItem(AXE_INDEX);
    }

    public ItemStack getShovel() {
        return getItem(SHOVEL_INDEX);
    }

    /**
     * Whether {@code stack} may sit in {@code index}: one tool per slot, chosen by
     * tag. Empty always fits; anything else is refused.
     */
    public boolean mayPlace(int index, ItemStack stack) {
        if (stack.isEmpty()) return true;
        // Any index outside 0..2 refuses every non-empty stack through the default branch.
        return switch (index) {
            case PICKAXE_INDEX -> stack.is(ItemTags.PICKAXES);
            case AXE_INDEX -> stack.is(ItemTags.AXES);
            case SHOVEL_INDEX -> stack.is(ItemTags.SHOVELS);
            default -> false;
        };
    }

    @Override
    public boolean canPlaceItem(int index, ItemStack stack) {
        // Vanilla placement checks use the same tag rule as mayPlace.
        return mayPlace(index, stack);
    }

    @Override
    public int getMaxStackSize() {
        // Each slot holds one tool.
        return 1;
    }
}
