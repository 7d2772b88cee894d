package com.mitavik.data;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;

/**
 * A companion's worn gear: head, chest, legs and feet armor plus the main hand and
 * off-hand. Reads and writes go straight through to the entity's real
 * {@link EquipmentSlot}s, so the container holds no items of its own.
 */
public class CompanionEquipment implements Container {

    /**
     * Slot order maps container index ↔ {@link EquipmentSlot}.
     */
    public static final List<EquipmentSlot> SLOTS = List.of(
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);

    /** Number of gear slots. */
    public static final int SIZE = 6;

    /** Container index of the main-hand (the weapon), within the gear container. */
    public static final int WEAPON_INDEX = 4;

    /** Container index of the off-hand (the torch), within the gear container. */
    public static final int TORCH_INDEX = 5;

    private final Mob mob;

    public CompanionEquipment(Mob mob) {
        this.mob = mob;
    }

    /** The {@link EquipmentSlot} behind a container index. */
    public static EquipmentSlot slotAt(int index) {
        // SLOTS.get throws for an index outside 0..5; getItem and setItem check the range first,
        // but mayPlace and slotAt do not.
        return SLOTS.get(index);
    }

    /**
     * Whether {@code stack} may be placed in gear slot {@code index}. Armor must match
     * the slot and be equippable by the companion's entity type; {@link #TORCH_INDEX}
     * only accepts items that emit light; the main hand takes anything.
     */
    public boolean mayPlace(int index, ItemStack stack) {
        // An empty stack is always accepted so that any slot can be cleared.
        if (stack.isEmpty()) return true;
        EquipmentSlot slot = slotAt(index);
        if (slot.isArmor()) {
            // Armor needs an EQUIPPABLE component whose slot equals this index's slot, so a helmet
            // offered to the CHEST index is refused. The component must also accept this mob's
            // entity type.
            Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
            return equippable != null
                    && equippable.slot() == slot
                    && equippable.canBeEquippedBy(mob.getType().builtInRegistryHolder());
        }
        if (index == TORCH_INDEX) return emitsLight(stack);
        return true; // main hand: anything
    }

    /**
     * Whether {@code stack} is a block item whose default state emits light
     * (a torch, a lantern, …).
     */
    public static boolean emitsLight(ItemStack stack) {
        // Only block items count, judged by the block's default state, so a block that gives light
        // only in some other state is refused.
        return stack.getItem() instanceof BlockItem block
                && block.getBlock().defaultBlockState().getLightEmission() > 0;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (EquipmentSlot slot : SLOTS) {
            // The container is empty only when all six real equipment slots are empty.
            if (!mob.getItemBySlot(slot).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int index) {
        // An out-of-range index yields EMPTY instead of throwing.
        if (index < 0 || index >= SIZE) return ItemStack.EMPTY;
        return mob.getItemBySlot(slotAt(index));
    }

    @Override
    public ItemStack removeItem(int index, int count) {
        ItemStack current = getItem(index);
        if (current.isEmpty() || count <= 0) return ItemStack.EMPTY;
        // split takes up to count items out of current and shrinks it. Writing it back stores
        // EMPTY once nothing is left.
        ItemStack taken = current.split(count);
        setItem(index, current.isEmpty() ? ItemStack.EMPTY : current);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        // The copy is taken before the slot is cleared, so the caller gets the stack as it was.
        ItemStack current = getItem(index).copy();
        setItem(index, ItemStack.EMPTY);
        return current;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        // Out-of-range indices are ignored silently, matching getItem.
        if (index < 0 || index >= SIZE) return;
        mob.setItemSlot(slotAt(index), stack);
    }

    @Override
    public int getMaxStackSize() {
        return 1; // gear is single-stack
    }

    @Override
    public void setChanged() {
        // Writes go straight to the entity's equipment — nothing extra to mark dirty here.
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays valid only while the mob lives; the player's distance is not checked
        // here.
        return mob.isAlive();
    }

    @Override
    public boolean canPlaceItem(int index, ItemStack stack) {
        return mayPlace(index, stack);
    }

    @Override
    public void clearContent() {
        // All six slots are cleared directly through the mob, without going through setItem.
        for (EquipmentSlot slot : SLOTS) mob.setItemSlot(slot, ItemStack.EMPTY);
    }
}
