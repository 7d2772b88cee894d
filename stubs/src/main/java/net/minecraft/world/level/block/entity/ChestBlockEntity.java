// Stand-in for the host game's ChestBlockEntity: only what MitaVik calls.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A chest's 27 slots. */
public class ChestBlockEntity extends BlockEntity implements Container {
    public static final int SIZE = 27;

    private final ItemStack[] items = new ItemStack[SIZE];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return SIZE;
    }

    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(ItemStack::isEmpty);
    }

    public ItemStack getItem(int index) {
        // An index outside 0 to 26 gives EMPTY here, and setItem ignores it, where the game's
        // chest throws.
        return index >= 0 && index < SIZE ? items[index] : ItemStack.EMPTY;
    }

    public ItemStack removeItem(int index, int count) {
        ItemStack stack = getItem(index);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) items[index] = ItemStack.EMPTY;
        return taken;
    }

    public ItemStack removeItemNoUpdate(int index) {
        ItemStack stack = getItem(index);
        setItem(index, ItemStack.EMPTY);
        return stack;
    }

    public void setItem(int index, ItemStack stack) {
        if (index >= 0 && index < SIZE) items[index] = stack;
    }

    public int getMaxStackSize() {
        return 64;
    }

    public boolean canPlaceItem(int index, ItemStack stack) {
        return true;
    }

    public void setChanged() {
    }

    /**
     * Always true; the game also checks the player's distance from the chest.
     */
    public boolean stillValid(Player player) {
        return true;
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
    }
}
