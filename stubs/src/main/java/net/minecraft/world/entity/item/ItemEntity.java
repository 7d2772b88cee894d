// Stand-in for the host game's ItemEntity: only what MitaVik calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down any delay. The game leaves 32767 as a delay that never runs out. This tick
        // has no falling, merging or despawn by age.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (item.isEmpty()) {
            discard();
        }
    }

    @Override
    public Component getName() {
        return hasCustomName() ? super.getName() : item.getHoverName();
    }
}
