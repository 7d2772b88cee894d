// Stand-in for the host game's InventoryCarrier: only what MitaVik calls.
package net.minecraft.world.entity.npc;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface InventoryCarrier {
    SimpleContainer getInventory();

    /** Moves what fits of the item entity's stack into the carrier's inventory; an emptied item entity is discarded. */
    static void pickUpItem(ServerLevel level, Mob mob, InventoryCarrier carrier, ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();
        if (!mob.wantsToPickUp(level, stack)) {
            return;
        }
        SimpleContainer inventory = carrier.getInventory();
        if (!inventory.canAddItem(stack)) {
            return;
        }
        // The game also calls onItemPickup and take around this add.
        ItemStack rest = inventory.addItem(stack.copy());
        if (rest.isEmpty()) {
            itemEntity.discard();
        } else {
            itemEntity.setItem(rest);
        }
    }

    default void writeInventoryToTag(ValueOutput output) {
        // Writes every slot by index, empty ones included. The game saves only non-empty stacks
        // and adds them back on load.
        ValueOutput.TypedOutputList<ItemStack> items = output.list("Inventory", ItemStack.OPTIONAL_CODEC);
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            items.add(getInventory().getItem(i));
        }
    }

    default void readInventoryFromTag(ValueInput input) {
        List<ItemStack> items = input.listOrEmpty("Inventory", ItemStack.OPTIONAL_CODEC);
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            getInventory().setItem(i, i < items.size() ? items.get(i) : ItemStack.EMPTY);
        }
    }
}
