// Stand-in for the host game's LivingEntity: only what MitaVik calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private boolean sleeping;
    private @Nullable LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier defaults = createLivingAttributes().build();
        defaults.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        AttributeSupplier registered = DefaultAttributes.getSupplier(type);
        if (registered != null) {
            registered.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        }
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.FLYING_SPEED)
                .add(Attributes.ATTACK_DAMAGE)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.FOLLOW_RANGE)
                .add(Attributes.ARMOR);
    }

    @Override
    public void tick() {
        super.tick();
        aiStep();
    }

    public void aiStep() {
    }

    // Attributes

    public @Nullable AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? 0.0 : instance.getValue();
    }

    /** The ARMOR attribute plus the points of each piece worn in its own slot. */
    public int getArmorValue() {
        int armor = (int) getAttributeValue(Attributes.ARMOR);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            Equippable worn = getItemBySlot(slot).get(DataComponents.EQUIPPABLE);
            if (worn != null && worn.slot() == slot) {
                armor += worn.armor();
            }
        }
        return armor;
    }

    // Health and damage

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0) {
            setHealth(health + amount);
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0;
    }

    public boolean isDeadOrDying() {
        return health <= 0;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDeadOrDying() || isRemoved() || amount <= 0) {
            return false;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        // The full amount is taken here with no armor, protection or hurt cooldown, which the game
        // applies first.
        setHealth(health - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Drops loot and equipment; anything but a player leaves the level. */
    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropCustomDeathLoot(serverLevel, source, source.getEntity() instanceof Player);
            dropEquipment(serverLevel);
        }
        // The entity leaves at once here; in the game it plays a death animation and is removed
        // some ticks later.
        if (!(this instanceof Player)) {
            discard();
        }
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    public @Nullable LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean hasLineOfSight(Entity entity) {
        // Only checks that both are in the same level; the game traces a ray through blocks.
        return entity.level() == level();
    }

    // Equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /**
     * Does nothing here; the game starts the swing animation and tells watching clients.
     */
    public void swing(InteractionHand hand) {
    }

    // Saving: attributes before health, so a raised maximum keeps the saved health.

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // These keys differ from the game's, which saves attributes as a list and equipment under
        // its own key.
        attributes.forEach((attribute, instance) -> output.putDouble("Attribute." + attribute.id(), instance.getBaseValue()));
        output.putFloat("Health", health);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) {
                output.store("Equipment." + slot.getName(), ItemStack.OPTIONAL_CODEC, stack);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        attributes.forEach((attribute, instance) ->
                instance.setBaseValue(input.getDoubleOr("Attribute." + attribute.id(), instance.getBaseValue())));
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItemSlot(slot, input.read("Equipment." + slot.getName(), ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
