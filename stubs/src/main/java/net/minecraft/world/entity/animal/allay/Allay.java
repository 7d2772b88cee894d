// Stand-in for the host game's Allay: only what MitaVik calls.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class Allay extends PathfinderMob implements InventoryCarrier {
    private final SimpleContainer inventory = new SimpleContainer(1);
    private boolean dancing;

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.FLYING_SPEED, 0.1)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_DAMAGE, 2.0);
    }

    @Override
    public SimpleContainer getInventory() {
        return inventory;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Always PASS. The game's Allay takes the item from the player's hand or gives its held
        // item back.
        return InteractionResult.PASS;
    }

    @Override
    protected void pickUpItem(ServerLevel level, ItemEntity itemEntity) {
        // wantsToPickUp is not overridden, so Mob's check applies and the allay wants items only
        // while its main hand is empty. The game's Allay wants only stacks matching the item it
        // holds.
        InventoryCarrier.pickUpItem(level, this, this, itemEntity);
    }

    public boolean isDancing() {
        return dancing;
    }

    public void setDancing(boolean dancing) {
        this.dancing = dancing;
    }

    /**
     * Always false, and both progress values stay 0. The game animates these.
     */
    public boolean isSpinning() {
        return false;
    }

    public float getSpinningProgress(float partialTicks) {
        return 0F;
    }

    public float getHoldingItemAnimationProgress(float partialTicks) {
        return 0F;
    }

    /** The inventory (whatever getInventory returns) is saved with the allay. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        writeInventoryToTag(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        readInventoryFromTag(input);
    }
}
