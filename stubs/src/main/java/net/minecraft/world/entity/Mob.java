// Stand-in for the host game's Mob: only what MitaVik calls.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    private final Set<EquipmentSlot> guaranteedDrops = EnumSet.noneOf(EquipmentSlot.class);
    private @Nullable LivingEntity target;
    private boolean canPickUpLoot;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    /** Item pickup from item entities within reach, then the server AI. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel serverLevel) || isDeadOrDying()) {
            return;
        }
        if (canPickUpLoot()) {
            for (ItemEntity item : serverLevel.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0))) {
                if (!item.isRemoved() && !item.getItem().isEmpty() && !item.hasPickUpDelay()
                        && wantsToPickUp(serverLevel, item.getItem())) {
                    pickUpItem(serverLevel, item);
                }
            }
        }
        serverAiStep();
    }

    /**
     * Neither control is ticked here. The game's Mob ticks its move, look and jump controls after
     * customServerAiStep.
     */
    protected void serverAiStep() {
        goalSelector.tick();
        targetSelector.tick();
        navigation.tick();
        customServerAiStep((ServerLevel) level());
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public int getMaxHeadXRot() {
        return 40;
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** Plain melee: the mob's attack damage as a mob attack. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only deals damage. The game's version also applies knockback and weapon effects.
        return target.hurtServer(level, DamageSource.mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    // Item pickup

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public boolean wantsToPickUp(ServerLevel level, ItemStack stack) {
        return getItemBySlot(EquipmentSlot.MAINHAND).isEmpty();
    }

    /** Default: the item goes into the empty main hand. */
    protected void pickUpItem(ServerLevel level, ItemEntity itemEntity) {
        if (getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()) {
            setItemSlot(EquipmentSlot.MAINHAND, itemEntity.getItem().copy());
            itemEntity.discard();
        }
    }

    // Interaction

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Goes straight to mobInteract. The game's Mob first handles leashing and similar shared
        // interactions here.
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean canBeLeashed() {
        return true;
    }

    /**
     * Empty here. The game's Mob sets a flag that keeps the mob from despawning.
     */
    public void setPersistenceRequired() {
    }

    /**
     * Ignored here. The game's Mob records the malus for its path finding.
     */
    public void setPathfindingMalus(PathType type, float malus) {
    }

    public void setGuaranteedDrop(EquipmentSlot slot) {
        guaranteedDrops.add(slot);
    }

    /** Slots marked as guaranteed drops fall to the ground. */
    @Override
    protected void dropEquipment(ServerLevel level) {
        super.dropEquipment(level);
        for (EquipmentSlot slot : guaranteedDrops) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                spawnAtLocation(level, stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }
}
