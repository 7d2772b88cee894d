// Stand-in for the host game's AbstractContainerMenu: only what MitaVik calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        // A null type is returned as null here; the game throws UnsupportedOperationException for
        // a menu built without one.
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** A click on a slot: PICKUP takes, places or swaps with the carried stack; QUICK_MOVE shift-moves; THROW drops. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Ids outside the slot list are ignored, so the game's outside-the-window click, which
        // drops the carried stack, does nothing here.
        if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).isActive()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (type == ClickType.PICKUP) {
            ItemStack present = slot.getItem();
            if (carried.isEmpty()) {
                if (!present.isEmpty() && slot.mayPickup(player)) {
                    carried = slot.remove(button == 0 ? present.getCount() : (present.getCount() + 1) / 2);
                    slot.onTake(player, carried);
                }
            } else if (slot.mayPlace(carried)) {
                int wanted = button == 0 ? carried.getCount() : 1;
                if (present.isEmpty()) {
                    slot.set(carried.split(Math.min(wanted, slot.getMaxStackSize(carried))));
                } else if (ItemStack.isSameItemSameComponents(present, carried)) {
                    int count = Math.min(wanted, slot.getMaxStackSize(present) - present.getCount());
                    if (count > 0) {
                        present.grow(count);
                        carried.shrink(count);
                        slot.setChanged();
                    }
                } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    carried = present;
                }
            }
            if (carried.isEmpty()) carried = ItemStack.EMPTY;
        } else if (type == ClickType.THROW && carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
            // Q throws one item, Ctrl+Q (button 1) the whole stack.
            player.drop(slot.remove(button == 0 ? 1 : slot.getItem().getCount()), true);
        }
    }

    public abstract boolean stillValid(Player player);

    /** Called when the menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // The stack always goes into the inventory here; the game drops it instead when the
            // player is dead or has disconnected.
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }

    /** Hands every stack in the container back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                player.getInventory().add(stack);
            }
        }
    }

    /** Merges the stack into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack present = slot.getItem();
                if (pass == 0 && !present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                    int room = slot.getMaxStackSize(present) - present.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        present.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && present.isEmpty() && slot.mayPlace(stack)) {
                    // Every accepting empty slot takes a part until the stack runs out, whereas
                    // the game fills only the first such slot per call.
                    slot.set(stack.split(slot.getMaxStackSize(stack)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
