/*
 * Defines a player-owned flying companion that keeps its settings in synced entity data, acts
 * through a prioritised set of goals, and writes everything to the entity save. Each server AI
 * step runs per-tick work (regeneration, fluid escape, order expiry, celebration, speech), plus
 * slower passes every 20 and 40 ticks for speed scaling, torch light, bonding, chunk loading and
 * compass updates. Bond points come from company, chat, gifts, collecting and defending, and the
 * bond level derived from them scales max health, flying speed and pickup range. Damage that would
 * kill, unless it bypasses invulnerability, instead leaves the companion downed at one health
 * until it heals back to 30% of its maximum. Owner clicks lead to adoption, area clearing, compass
 * binding, mode toggling or the management menu, while the client draws a glow trail and a
 * below-name line for status, thinking dots and typewriter speech.
 */
package com.mitavik.entity;

import com.mitavik.ai.chat.ChatManager;
import com.mitavik.ai.chat.Situation;
import com.mitavik.ai.chat.SpeechBubble;
import com.mitavik.ai.goal.ChopTreeGoal;
import com.mitavik.ai.goal.ClearAreaGoal;
import com.mitavik.ai.goal.DefendOwnerGoal;
import com.mitavik.ai.goal.DownedGoal;
import com.mitavik.ai.goal.FollowOwnerGoal;
import com.mitavik.ai.goal.GuideGoal;
import com.mitavik.ai.goal.HoldForInspectionGoal;
import com.mitavik.ai.goal.PickUpItemsGoal;
import com.mitavik.ai.goal.ScoutFlightGoal;
import com.mitavik.ai.goal.ScoutStructureGoal;
import com.mitavik.ai.goal.StayNearAnchorGoal;
import com.mitavik.ai.goal.StoreItemsGoal;
import com.mitavik.ai.order.AreaSelection;
import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.ai.order.OrderExecutor;
import com.mitavik.ai.order.WandShape;
import com.mitavik.awareness.AwarenessSystem;
import com.mitavik.companion.BondProgression;
import com.mitavik.companion.CompanionPersonality;
import com.mitavik.companion.CompanionResolver;
import com.mitavik.companion.CompanionTastes;
import com.mitavik.companion.PickupFilter;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.data.CompanionEquipment;
import com.mitavik.data.CompanionInventory;
import com.mitavik.data.CompanionToolBelt;
import com.mitavik.gui.CompanionInventoryMenu;
import com.mitavik.init.ModDataComponents;
import com.mitavik.init.ModTicketTypes;
import com.mitavik.item.AreaWandItem;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CompassItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The companion: a loyal, customizable helper built on the vanilla Allay. */
public class MitaVikEntity extends Allay {

    /**
     * Synced display name. The getter falls back to the default when the value is blank, and the
     * setter trims it and caps it at 24 characters.
     */
    public static final EntityDataAccessor<String> DATA_NAME =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.STRING);
    /**
     * Stored as the string male or female; the setter turns any other input into male.
     */
    public static final EntityDataAccessor<String> DATA_GENDER =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.STRING);
    /**
     * Colour as a 24-bit RGB int, used to tint dust particles; the setter masks off any higher
     * bits.
     */
    public static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /**
     * Ordinal of CompanionMode. It is also saved as an ordinal, so reordering that enum changes
     * what existing saves load as.
     */
    public static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /**
     * Whether this is the owner's selected companion. It gates the client glow trail, and its
     * setter writes only on change.
     */
    public static final EntityDataAccessor<Boolean> DATA_ACTIVE =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Raw bond points, kept inside BondProgression.clamp's range. The bond level is derived from
     * this value and never stored.
     */
    public static final EntityDataAccessor<Integer> DATA_BOND =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /**
     * Owner UUID in string form. Empty means no owner, and getOwnerUUID also treats a malformed
     * string as no owner.
     */
    public static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.STRING);
    /**
     * Idle collecting switch. While true, items are collected in every mode except PASSIVE.
     */
    public static final EntityDataAccessor<Boolean> DATA_MAGNET =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Favourite items as encoded by CompanionTastes. Blank means none have been rolled yet, which
     * rollTastes checks before rolling.
     */
    public static final EntityDataAccessor<String> DATA_TASTES =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.STRING);
    /**
     * Pickup filter list as encoded by PickupFilter. Every add or remove re-encodes the whole
     * list.
     */
    public static final EntityDataAccessor<String> DATA_PICKUP_FILTER =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.STRING);
    /**
     * Ordinal of PickupFilter.Mode. It defaults to FREE for new companions, but loading a save
     * with no mode key gives a different result.
     */
    public static final EntityDataAccessor<Integer> DATA_PICKUP_MODE =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /** Whether the held torch is lit. */
    public static final EntityDataAccessor<Boolean> DATA_TORCH_LIT =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.BOOLEAN);
    /** Current speech-bubble line shown below the name; empty = none. */
    public static final EntityDataAccessor<String> DATA_SPEECH =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.STRING);
    /** True while a reply is being composed — drives the animated "..." bubble. */
    public static final EntityDataAccessor<Boolean> DATA_THINKING =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * True while knocked out. It blocks all further damage and all collecting, and it selects the
     * status form of the below-name line.
     */
    public static final EntityDataAccessor<Boolean> DATA_DOWNED =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Ordinal of the current CompanionOrder, where NONE means idle. Saved as an ordinal, like the
     * mode.
     */
    public static final EntityDataAccessor<Integer> DATA_ORDER =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /**
     * Ordinal of CompanionPersonality. Unlike mode and order, it is saved by id.
     */
    public static final EntityDataAccessor<Integer> DATA_PERSONALITY =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /** {@link ParticleEffect} ordinal shown while thinking. */
    public static final EntityDataAccessor<Integer> DATA_THINKING_PARTICLE =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);
    /** {@link ParticleEffect} ordinal for the constant glow trail. */
    public static final EntityDataAccessor<Integer> DATA_GLOW_PARTICLE =
            SynchedEntityData.defineId(MitaVikEntity.class, EntityDataSerializers.INT);

    /**
     * Tint for new companions, and the fallback when a save holds no colour.
     */
    public static final int DEFAULT_COLOR = 0x3AB3DA;
    /**
     * Fallback used whenever the synced name is blank or a save holds no name.
     */
    public static final String DEFAULT_NAME = "Buddy";
    public static final int MAX_BOND_LEVEL = 5;
    /**
     * Bond save format written with every save. Reads that find an older or missing format run the
     * legacy point migration.
     */
    private static final int BOND_FORMAT = 2;
    /**
     * Cooldown, in real milliseconds, between bond rewards for taking a monster's hit.
     */
    private static final long DEFEND_BOND_COOLDOWN_MS = 15_000;
    /**
     * Filled in steps of 40 by the bonding pass, so one bond point takes 150 passes.
     */
    private static final int PROXIMITY_BOND_TICKS = 6000;
    /**
     * Bonding radius in blocks, compared against the squared distance (144).
     */
    private static final double PROXIMITY_RANGE = 12.0;

    /**
     * Main item storage, shared by the pickup hooks, the menu and the death loot.
     */
    private final CompanionInventory companionInventory = new CompanionInventory();
    /**
     * Equipment wrapper bound to this entity. Its SLOTS are the ones marked as guaranteed drops.
     */
    private final CompanionEquipment companionEquipment = new CompanionEquipment(this);
    /**
     * Pickaxe, axe and shovel slots. They are searched first for tools and dropped on their own
     * when equipment drops.
     */
    private final CompanionToolBelt toolBelt = new CompanionToolBelt();
    /**
     * Chat state, ticked on every server AI step. Its history is saved and restored with the
     * entity.
     */
    private final ChatManager chatManager = new ChatManager(this);
    /**
     * Awareness checks, run every 40 server ticks.
     */
    private final AwarenessSystem awarenessSystem = new AwarenessSystem(this);
    /**
     * Position held in STAY mode. setMode(STAY) captures it and it is saved, so it stays at the
     * origin until the first STAY.
     */
    private BlockPos stayAnchor = BlockPos.ZERO;
    /** Area or block an order is about, if any. */
    private @Nullable BlockPos orderTarget;
    /** Area a CLEAR_AREA order is currently working through. */
    private @Nullable AreaSelection pendingArea;
    /** Most recently found structure, if any. */
    private @Nullable BlockPos lastFoundStructure;
    /** Tick at which a timed order ends; 0 = no expiry. */
    private int orderExpiresAtTick;
    /** Remaining celebration ticks; 0 = none. */
    private int celebrationTicks;
    /** Ticks spent within bonding range of the owner. */
    private int proximityTicks;
    /**
     * Wall-clock time of the last chat bond reward. Because it is not saved, it is zero after a
     * load and the first reward is never blocked.
     */
    private long lastChatBondAt;
    /**
     * Wall-clock time of the last accepted gift, for the five-minute gift cooldown.
     */
    private long lastGiftAt;
    /**
     * Wall-clock time of the last collecting reward.
     */
    private long lastCollectBondAt;
    /**
     * Wall-clock time of the last bond reward for taking a monster's hit.
     */
    private long lastDefendBondAt;
    /**
     * Wall-clock time of the last sneak-click mode toggle, for the 300 ms debounce.
     */
    private long lastModeToggleAt;
    /** Whether the companion's panel is currently open. */
    private boolean panelOpen;

    /**
     * Marks the entity persistent, turns loot pickup on, bars hazardous path types and guarantees
     * drops for the equipment slots.
     */
    public MitaVikEntity(EntityType<? extends Allay> entityType, Level level) {
        super(entityType, level);
        // Persistence keeps the companion from despawning when no player is near.
        this.setPersistenceRequired();
        // Actual pickup is gated by canPickUpLoot/wantsToPickUp below.
        this.setCanPickUpLoot(true);
        // Keep paths off water, lava, fire and damaging blocks.
        this.setPathfindingMalus(PathType.WATER, -1f);
        // A malus of -1 makes the pathfinder treat these node types as blocked, not just costly.
        this.setPathfindingMalus(PathType.WATER_BORDER, -1f);
        this.setPathfindingMalus(PathType.LAVA, -1f);
        this.setPathfindingMalus(PathType.FIRE, -1f);
        this.setPathfindingMalus(PathType.DAMAGING, -1f);
        // Equipped items always drop.
        for (EquipmentSlot slot : CompanionEquipment.SLOTS) {
            this.setGuaranteedDrop(slot);
        }
    }

    /**
     * Starts from the Allay set and overrides some values. Max health, movement speed and flying
     * speed are later rewritten by applyBondAttributes and applyVitalitySpeed, and attack damage
     * by applyUnarmedDamage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Allay.createAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.FLYING_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /**
     * Registers every synced accessor with its default. Each accessor must be defined here before
     * any get or set on it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_NAME, DEFAULT_NAME);
        builder.define(DATA_GENDER, "male");
        builder.define(DATA_COLOR, DEFAULT_COLOR);
        builder.define(DATA_MODE, CompanionMode.FOLLOW.ordinal());
        builder.define(DATA_ACTIVE, false);
        builder.define(DATA_BOND, 0);
        builder.define(DATA_OWNER, "");
        builder.define(DATA_MAGNET, true);
        builder.define(DATA_TASTES, "");
        builder.define(DATA_PICKUP_FILTER, "");
        builder.define(DATA_PICKUP_MODE, PickupFilter.Mode.FREE.ordinal());
        builder.define(DATA_TORCH_LIT, false);
        builder.define(DATA_SPEECH, "");
        builder.define(DATA_THINKING, false);
        builder.define(DATA_DOWNED, false);
        builder.define(DATA_ORDER, CompanionOrder.NONE.ordinal());
        builder.define(DATA_PERSONALITY, CompanionPersonality.CHEERFUL.ordinal());
        builder.define(DATA_THINKING_PARTICLE, ParticleEffect.NOTE.ordinal());
        builder.define(DATA_GLOW_PARTICLE, ParticleEffect.END_ROD.ordinal());
    }

    /**
     * Lower priority numbers win. DownedGoal at 0 can preempt any goal sharing its control flags,
     * while the six work goals share priority 3 and outrank following, anchoring and item pickup.
     */
    @Override
    protected void registerGoals() {
        // Start empty: replace any inherited goals with the companion's own.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);

        this.goalSelector.addGoal(0, new DownedGoal(this));
        this.goalSelector.addGoal(1, new DefendOwnerGoal(this));
        this.goalSelector.addGoal(2, new HoldForInspectionGoal(this));
        this.goalSelector.addGoal(3, new ChopTreeGoal(this));
        this.goalSelector.addGoal(3, new ScoutFlightGoal(this));
        this.goalSelector.addGoal(3, new ScoutStructureGoal(this));
        this.goalSelector.addGoal(3, new StoreItemsGoal(this));
        this.goalSelector.addGoal(3, new ClearAreaGoal(this));
        this.goalSelector.addGoal(3, new GuideGoal(this));
        this.goalSelector.addGoal(4, new FollowOwnerGoal(this));
        this.goalSelector.addGoal(5, new StayNearAnchorGoal(this));
        this.goalSelector.addGoal(6, new PickUpItemsGoal(this));
    }

    /**
     * Runs once per server tick. It holds the periodic scheduling for the whole entity.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        // tickCount is not saved and counts from creation or load. This branch therefore reapplies
        // bond attributes and unarmed damage once per load, after the save data has been read.
        if (this.tickCount == 1) {
            applyBondAttributes();
            applyUnarmedDamage();
        }
        // Once a second, speed is refreshed so that it follows health changes.
        if (this.tickCount % 20 == 0) {
            applyVitalitySpeed();
        }
        // The heavier checks run every two seconds, and growBondFromCompany adds exactly 40
        // because of this spacing.
        if (this.tickCount % 40 == 0) {
            this.awarenessSystem.tick(level);
            updateTorch();
            growBondFromCompany(level);
            keepChunkLoaded(level);
            refreshTrackingCompasses();
        }
        // These run every tick. Regen timing needs exact tick matches, and the speech and order
        // expiry compare against tickCount.
        tickRegen(level);
        keepOutOfFluids();
        tickOrder();
        tickCelebration(level);
        faceOwnerWhileSpeaking();
        tickSpeechBubble(level);
        this.chatManager.tick();
    }

    /** Keeps the companion's chunk loaded with a ticket. */
    private void keepChunkLoaded(ServerLevel level) {
        // Adds a ticket with radius 2 around the chunk the companion is in right now. Each 40-tick
        // pass re-adds it for the current position.
        level.getChunkSource().addTicketWithRadius(ModTicketTypes.COMPANION_LOADED.get(),
                ChunkPos.containing(blockPosition()), 2);
    }

    /** Keep the owner's bound compasses pointing at the companion. */
    private void refreshTrackingCompasses() {
        // Only the online owner's items are checked: the main inventory and the off hand, not the
        // armour slots.
        ServerPlayer owner = getOwnerPlayer();
        if (owner == null) {
            return;
        }
        for (ItemStack stack : owner.getInventory().getNonEquipmentItems()) {
            refreshTrackingCompass(stack);
        }
        refreshTrackingCompass(owner.getOffhandItem());
    }

    /**
     * Skips anything that is not a compass or that is bound to another companion. A compass
     * without the binding component compares unequal and is skipped too.
     */
    private void refreshTrackingCompass(ItemStack stack) {
        if (!(stack.getItem() instanceof CompassItem)) {
            return;
        }
        if (!getUUID().equals(stack.get(ModDataComponents.TRACKED_COMPANION.get()))) {
            return;
        }
        // The target carries the dimension, so the needle points only while the holder and the
        // companion share a dimension.
        GlobalPos here = GlobalPos.of(level().dimension(), blockPosition());
        // Point the lodestone tracker at the companion's current position.
        stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(here), false));
        Component name = Component.translatable("item.mitavik.companion_compass", getCompanionName())
                .withStyle(style -> style.withItalic(false));
        // The name is rewritten only when it differs, so a rename shows up without rewriting
        // unchanged stacks on every pass.
        if (!name.equals(stack.get(DataComponents.CUSTOM_NAME))) {
            stack.set(DataComponents.CUSTOM_NAME, name);
        }
    }

    /** Look at the owner while the reply is being composed or shown. */
    private void faceOwnerWhileSpeaking() {
        if (!isThinking() && this.entityData.get(DATA_SPEECH).isEmpty()) {
            return;
        }
        // Looks only at an owner in the same level and within 12 blocks. The two 30-degree values
        // cap how far yaw and pitch turn per tick.
        ServerPlayer owner = getOwnerPlayer();
        if (owner != null && owner.level() == level() && distanceToSqr(owner) <= 12 * 12) {
            this.getLookControl().setLookAt(owner, 30.0F, 30.0F);
        }
    }

    /** Thinking particles while a reply is pending; speech clears after a while. */
    private void tickSpeechBubble(ServerLevel level) {
        // One particle every 10 ticks. TINTED sends dust in the companion's colour, OFF sends
        // nothing, and other effects use their vanilla particle type.
        if (isThinking() && this.tickCount % 10 == 0) {
            ParticleEffect effect = getThinkingParticle();
            if (effect.isTinted()) {
                level.sendParticles(new DustParticleOptions(getCompanionColor(), 1.0F),
                        getX(), getY() + 0.9, getZ(), 1, 0.1, 0.0, 0.1, 0.0);
            } else if (!effect.isOff()) {
                level.sendParticles(effect.vanillaType(),
                        getX(), getY() + 0.9, getZ(), 1, 0.1, 0.0, 0.1, 0.0);
            }
        }
        // Clears the line once the tick set by showSpeechBubble is reached; a value of 0 means no
        // clear is pending.
        if (speechExpiresAtTick > 0 && this.tickCount >= speechExpiresAtTick) {
            speechExpiresAtTick = 0;
            this.entityData.set(DATA_SPEECH, "");
        }
    }

    /**
     * Server-side tick at which the current speech line clears, or 0 when none is scheduled. Not
     * saved.
     */
    private int speechExpiresAtTick;
    /** The line currently displayed (client side) and when it started — drives typewriter animation. */
    private String shownSpeech = "";
    private int speechStartedTick;

    /** Torchlight: lit whenever held and it's dark enough to matter. */
    private void updateTorch() {
        // Any item in the off hand counts as the torch. A raw brightness below 8, on the 0 to 15
        // scale, counts as dark.
        boolean shouldHold = !getTorchItem().isEmpty()
                && level().getMaxLocalRawBrightness(blockPosition()) < 8;
        // Written only on change, so the flag is not resent on every pass.
        if (this.entityData.get(DATA_TORCH_LIT) != shouldHold) {
            this.entityData.set(DATA_TORCH_LIT, shouldHold);
        }
    }

    /** Periodic bonding from simply being near the owner. */
    private void growBondFromCompany(ServerLevel level) {
        // Leaving range, being in another level, or the owner going offline resets the counter, so
        // the time near the owner must be unbroken.
        ServerPlayer owner = getOwnerPlayer();
        if (owner == null || owner.level() != level || distanceToSqr(owner) > PROXIMITY_RANGE * PROXIMITY_RANGE) {
            proximityTicks = 0;
            return;
        }
        proximityTicks += 40; // the interval this method runs at
        // Five minutes of company earns a point. Sleeping nearby earns ten,
        // once per in-game day.
        if (proximityTicks >= PROXIMITY_BOND_TICKS) {
            proximityTicks = 0;
            addBondPoints(1);
        }
        // A game day is 24000 ticks, so game time 50000 is day 2. Storing the day number allows
        // one sleep bonus per day.
        long day = level.getGameTime() / 24000L;
        if (owner.isSleeping() && day != lastSleepBondDay) {
            lastSleepBondDay = day;
            addBondPoints(10);
        }
    }

    /** A round of particles and dancing, kept until its duration runs out. */
    public void cheer(int ticks) {
        // Keeps the longer of the running and requested durations, so a short cheer never cuts a
        // long one short.
        celebrationTicks = Math.max(celebrationTicks, ticks);
    }

    /**
     * Counts down once per tick, and dancing stops on the tick the counter reaches 0. A 60-tick
     * celebration sends bursts at 56, 52 and so on down to 0 remaining, which is 15 bursts.
     */
    private void tickCelebration(ServerLevel level) {
        if (celebrationTicks <= 0) {
            return;
        }
        celebrationTicks--;
        setDancing(celebrationTicks > 0);
        if (celebrationTicks % 4 == 0) {
            level.sendParticles(new DustParticleOptions(getCompanionColor(), 1.2F),
                    getX(), getY() + 0.5, getZ(), 4, 0.4, 0.5, 0.4, 0.0);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Active companions show a particle trail on the client, unless it is set to OFF.
        if (level().isClientSide() && isActiveCompanion() && this.tickCount % 12 == 0) {
            ParticleEffect effect = getGlowParticle();
            if (effect.isOff()) {
                // Returning here skips only the particle, because super.tick() has already run.
                return;
            }
            // Jitter of up to 0.2 blocks each way around the body; each particle drifts up at 0.02
            // per tick.
            double x = getX() + (random.nextDouble() - 0.5) * 0.4;
            double y = getY() + 0.6;
            double z = getZ() + (random.nextDouble() - 0.5) * 0.4;
            if (effect.isTinted()) {
                level().addParticle(new DustParticleOptions(getCompanionColor(), 1.0F), x, y, z, 0.0, 0.02, 0.0);
            } else {
                level().addParticle(effect.vanillaType(), x, y, z, 0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * The order of checks decides what a click does. Unowned companions are adopted and non-owners
     * are refused. For the owner, a wand selection is tried first, then an unbound compass, then
     * sneaking, then a plain click.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Client-side clicks and non-server players go to the inherited Allay handling.
        if (this.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return super.mobInteract(player, hand);
        }
        // Interaction fires once per hand, so only the main hand is handled.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS; // avoid firing twice (main + off hand)
        }
        UUID ownerUuid = getOwnerUUID();
        if (ownerUuid == null) {
            adoptBy(serverPlayer);
            return InteractionResult.SUCCESS;
        }
        if (!ownerUuid.equals(player.getUUID())) {
            serverPlayer.sendSystemMessage(Component.translatable("message.mitavik.not_owner", getCompanionName()));
            return InteractionResult.FAIL;
        }
        // Wand with a selected area: clear it.
        AreaSelection wandSelection = AreaWandItem.readSelection(player.getItemInHand(hand));
        // A non-null selection only assigns a clear-area order, and that ends this click.
        if (wandSelection != null) {
            OrderExecutor.assignClearArea(this, wandSelection);
            return InteractionResult.SUCCESS;
        }
        // An unbound compass gets bound to this companion.
        ItemStack heldItem = player.getItemInHand(hand);
        // A compass that already carries a lodestone tracker is left alone, so lodestone compasses
        // and compasses already bound keep their targets.
        if (heldItem.getItem() instanceof CompassItem
                && heldItem.get(DataComponents.LODESTONE_TRACKER) == null) {
            heldItem.set(ModDataComponents.TRACKED_COMPANION.get(), getUUID());
            refreshTrackingCompass(heldItem);
            serverPlayer.sendSystemMessage(
                    Component.translatable("message.mitavik.compass_bound", getCompanionName()));
            return InteractionResult.SUCCESS;
        }
        if (player.isShiftKeyDown()) {
            // Debounce rapid repeats so the mode doesn't flip straight back.
            long now = System.currentTimeMillis();
            // With a 300 ms window, a second sneak-click 200 ms after the first is swallowed but
            // still reports SUCCESS.
            if (now - lastModeToggleAt < MODE_TOGGLE_COOLDOWN_MS) {
                return InteractionResult.SUCCESS;
            }
            lastModeToggleAt = now;
            // Toggles only between STAY and FOLLOW; from any other mode, a sneak-click switches to
            // STAY.
            CompanionMode next = getMode() == CompanionMode.STAY ? CompanionMode.FOLLOW : CompanionMode.STAY;
            setMode(next);
            serverPlayer.sendSystemMessage(Component.translatable(
                    "command.mitavik.mode_set", getCompanionName(), next.getDisplayName()));
            playSelectionEffect();
        } else {
            if (!isActiveCompanion()) {
                // Selecting the companion in-world makes it the active one.
                CompanionResolver.setActive(serverPlayer, this);
                playSelectionEffect();
            }
            // Opens on tab 0 whether or not the companion was just selected.
            openInventoryFor(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    /** Claim the companion for {@code player}: ownership, active selection,
     *  rolled tastes, a greeting, a selection sound, and the menu opened on tab 2. */
    public void adoptBy(ServerPlayer player) {
        setOwnerUUID(player.getUUID());
        // Wears its name tag from the start (loading does the same), so speech shows under it.
        setCompanionName(getCompanionName());
        CompanionResolver.setActive(player, this);
        // Tastes are rolled only when none exist, so a companion adopted again keeps its old
        // favourites.
        rollTastes();
        player.sendSystemMessage(Component.translatable("message.mitavik.adopted", getCompanionName()));
        playSelectionEffect();
        this.chatManager.requestGreeting(player);
        // Adoption opens on tab 2, while ordinary clicks open tab 0.
        openInventoryFor(player, 2);
    }

    /**
     * Passing null as the player makes the sound play for everyone near the companion's block.
     */
    private void playSelectionEffect() {
        level().playSound(null, blockPosition(),
                SoundEvents.ALLAY_ITEM_GIVEN,
                SoundSource.NEUTRAL, 0.7F, 1.2F);
    }

    /**
     * Returns the same CompanionInventory instance as getCompanionInventory.
     */
    public SimpleContainer getInventory() {
        return this.companionInventory;
    }

    /** Pickup is allowed while collecting and the companion's inventory has room. */
    @Override
    public boolean canPickUpLoot() {
        // The null check covers calls made while the Allay constructor runs, before this field is
        // set, and allows pickup then. Afterwards, pickup needs collecting to be on and free
        // space.
        return this.companionInventory == null || (isCollecting() && this.companionInventory.hasSpace());
    }

    /** Filter-aware pickup: items the pickup filter rejects are left on the ground. */
    @Override
    public boolean wantsToPickUp(ServerLevel level, ItemStack stack) {
        // Also needs room for this particular stack and approval from the filter. Unlike
        // canPickUpLoot, a null inventory refuses.
        return this.companionInventory != null && isCollecting()
                && this.companionInventory.canAddItem(stack) && allowsPickup(stack);
    }

    /** True when the companion is currently gathering items from the world. */
    public boolean isCollecting() {
        // An active GATHER order collects even with the magnet off or in PASSIVE mode.
        if (isDowned()) {
            return false; // Unconscious companions collect nothing.
        }
        return isGathering() || (isMagnetEnabled() && getMode() != CompanionMode.PASSIVE);
    }

    public boolean isMagnetEnabled() {
        return this.entityData.get(DATA_MAGNET);
    }

    public void setMagnetEnabled(boolean enabled) {
        this.entityData.set(DATA_MAGNET, enabled);
    }

    @Override
    protected void pickUpItem(ServerLevel level, ItemEntity itemEntity) {
        // Counts before and after because a pickup may take only part of the stack. For example,
        // 64 offered with room for 10 gives a difference of 10.
        int before = countItems();
        // Copied first because the pickup can shrink or remove the ground stack, which would lose
        // the name used in the message.
        ItemStack picked = itemEntity.getItem().copy();
        InventoryCarrier.pickUpItem(level, this, this, itemEntity);
        int after = countItems();
        if (after > before) {
            if (worthMentioning()) {
                this.chatManager.queueAwarenessMessage("item_collected",
                        Situation.itemCollected(after - before,
                                picked.getHoverName().getString()));
            }
            rewardCollecting();
        }
    }

    /** Proactive remarks only when idle and only sometimes — helpful, not chatty. */
    private boolean worthMentioning() {
        // Never remarks while any order runs; otherwise nextInt(4) == 0 passes about one time in
        // four.
        if (hasOrder()) {
            return false;
        }
        return random.nextInt(4) == 0; // about a quarter
    }

    /**
     * At most one collecting bond point per real minute.
     */
    private static final long COLLECT_BOND_COOLDOWN_MS = 60_000;

    private void rewardCollecting() {
        long now = System.currentTimeMillis();
        if (now - lastCollectBondAt < COLLECT_BOND_COOLDOWN_MS) {
            return;
        }
        lastCollectBondAt = now;
        addBondPoints(1);
    }

    /**
     * Sums the stack counts over every slot. The result is only used as a before-and-after
     * difference.
     */
    private int countItems() {
        int total = 0;
        for (int i = 0; i < this.companionInventory.getContainerSize(); i++) {
            total += this.companionInventory.getItem(i).getCount();
        }
        return total;
    }

    public String getCompanionName() {
        String name = this.entityData.get(DATA_NAME);
        return name == null || name.isBlank() ? DEFAULT_NAME : name;
    }

    /**
     * Null, blank or whitespace-only input becomes the default, and longer names are cut to 24
     * characters, so "  Pip  " becomes "Pip". It also sets a visible vanilla custom name.
     */
    public void setCompanionName(String name) {
        String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) {
            clean = DEFAULT_NAME;
        }
        if (clean.length() > 24) {
            clean = clean.substring(0, 24);
        }
        this.entityData.set(DATA_NAME, clean);
        this.setCustomName(Component.literal(clean));
        this.setCustomNameVisible(true);
    }

    public String getCompanionGender() {
        return this.entityData.get(DATA_GENDER);
    }

    public void setCompanionGender(String gender) {
        this.entityData.set(DATA_GENDER, "female".equalsIgnoreCase(gender) ? "female" : "male");
    }

    public boolean isFemale() {
        return "female".equals(getCompanionGender());
    }

    public int getCompanionColor() {
        return this.entityData.get(DATA_COLOR);
    }

    /**
     * Masks to 24 bits, so 0xFF123456 is stored as 0x123456.
     */
    public void setCompanionColor(int color) {
        this.entityData.set(DATA_COLOR, color & 0xFFFFFF);
    }

    public CompanionPersonality getPersonality() {
        return CompanionPersonality.byOrdinal(this.entityData.get(DATA_PERSONALITY));
    }

    /**
     * Setting the same personality returns early, so the chat history is kept.
     */
    public void setPersonality(CompanionPersonality personality) {
        if (getPersonality() == personality) {
            return;
        }
        this.entityData.set(DATA_PERSONALITY, personality.ordinal());
        // Old personality's statements must not masquerade as the new one's.
        this.chatManager.forgetHistory();
    }

    public ParticleEffect getThinkingParticle() {
        return ParticleEffect.byOrdinal(this.entityData.get(DATA_THINKING_PARTICLE));
    }

    public void setThinkingParticle(ParticleEffect effect) {
        this.entityData.set(DATA_THINKING_PARTICLE, effect.ordinal());
    }

    public ParticleEffect getGlowParticle() {
        return ParticleEffect.byOrdinal(this.entityData.get(DATA_GLOW_PARTICLE));
    }

    public void setGlowParticle(ParticleEffect effect) {
        this.entityData.set(DATA_GLOW_PARTICLE, effect.ordinal());
    }

    public CompanionMode getMode() {
        return CompanionMode.byOrdinal(this.entityData.get(DATA_MODE));
    }

    /**
     * Entering STAY anchors at the current block; other modes keep the old anchor. Navigation
     * stops so that no path from the previous mode keeps running.
     */
    public void setMode(CompanionMode mode) {
        this.entityData.set(DATA_MODE, mode.ordinal());
        if (mode == CompanionMode.STAY) {
            this.stayAnchor = this.blockPosition();
        }
        this.getNavigation().stop();
    }

    public BlockPos getStayAnchor() {
        return this.stayAnchor;
    }

    public boolean isActiveCompanion() {
        return this.entityData.get(DATA_ACTIVE);
    }

    /**
     * Written only on change, which avoids a needless resync.
     */
    public void setActiveCompanion(boolean active) {
        if (this.entityData.get(DATA_ACTIVE) != active) {
            this.entityData.set(DATA_ACTIVE, active);
        }
    }

    public boolean isPanelOpen() {
        return panelOpen;
    }

    /**
     * Neither synced nor saved, so it reads false after a load until a caller sets it.
     */
    public void setPanelOpen(boolean panelOpen) {
        this.panelOpen = panelOpen;
    }

    /** Raw accumulated trust. */
    public int getBondPoints() {
        return this.entityData.get(DATA_BOND);
    }

    /** The level this trust has earned — capability gates use this. */
    public int getBondLevel() {
        return BondProgression.levelFor(getBondPoints());
    }

    /**
     * Clamps the sum, then returns if clamping left the value unchanged, so calls at the cap do
     * nothing. The level is compared before and after, and only a rise triggers onBondLevelUp. A
     * negative amount can lower points with no further effect.
     */
    public void addBondPoints(int amount) {
        int updated = BondProgression.clamp(getBondPoints() + amount);
        if (updated == getBondPoints()) {
            return;
        }
        int levelBefore = getBondLevel();
        this.entityData.set(DATA_BOND, updated);
        if (getBondLevel() > levelBefore) {
            onBondLevelUp();
        }
    }

    /** Two trust points for chatting, at most once per cooldown. */
    public void rewardConversation() {
        // Measured in real milliseconds; calls within 30 seconds of the last reward give nothing.
        long now = System.currentTimeMillis();
        if (now - lastChatBondAt < CHAT_BOND_COOLDOWN_MS) {
            return;
        }
        lastChatBondAt = now;
        addBondPoints(2);
    }

    private static final long CHAT_BOND_COOLDOWN_MS = 30_000;

    private static final long GIFT_COOLDOWN_MS = 300_000;

    /** Hand over an item: a favourite builds warmth; a golden apple patches them up when down. True if taken. */
    public boolean offerGift(ItemStack stack) {
        // A downed companion takes either golden apple regardless of its tastes. When not downed,
        // apples are judged like any other gift.
        if (isDowned() && (stack.is(Items.GOLDEN_APPLE)
                || stack.is(Items.ENCHANTED_GOLDEN_APPLE))) {
            boolean enchanted = stack.is(Items.ENCHANTED_GOLDEN_APPLE);
            // healFromRecovery is used so that the heal is not swallowed by the aiStep guard in
            // heal.
            healFromRecovery(enchanted ? ENCHANTED_APPLE_HEAL : DOWNED_APPLE_HEAL);
            level().playSound(null, blockPosition(),
                    SoundEvents.PLAYER_BURP,
                    SoundSource.NEUTRAL, 0.6F, 1.2F);
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.HEART,
                        getX(), getY() + 0.8, getZ(), 5, 0.3, 0.3, 0.3, 0.0);
            }
            // Getting up still needs 30% of max health. With max 20, a plain apple from 1 health
            // reaches 5, below the 6 needed, so the companion stays downed.
            checkDownedRecovery();
            return true;
        }
        // Only favourites count, at most one every five real minutes, and each accepted gift gives
        // 15 points.
        if (!CompanionTastes.likes(getFavouriteItems(), stack)) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastGiftAt < GIFT_COOLDOWN_MS) {
            return false;
        }
        lastGiftAt = now;
        addBondPoints(15);
        level().playSound(null, blockPosition(),
                SoundEvents.ALLAY_ITEM_TAKEN,
                SoundSource.NEUTRAL, 0.8F, 1.2F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HEART,
                    getX(), getY() + 0.8, getZ(), 3, 0.3, 0.3, 0.3, 0.0);
        }
        return true;
    }

    private static final long MODE_TOGGLE_COOLDOWN_MS = 300;

    /**
     * Level-up celebration length: three seconds at 20 ticks per second.
     */
    private static final int CELEBRATION_TICKS = 60;

    /**
     * Raises max health first so that the following setHealth fills to the new maximum. It then
     * starts the celebration, plays sounds and particles, and tells the owner if they are online.
     */
    private void onBondLevelUp() {
        applyBondAttributes();
        setHealth(getMaxHealth());
        celebrationTicks = CELEBRATION_TICKS;
        setDancing(true);
        level().playSound(null, blockPosition(),
                SoundEvents.PLAYER_LEVELUP,
                SoundSource.NEUTRAL, 0.5F, 1.5F);
        level().playSound(null, blockPosition(),
                SoundEvents.ALLAY_ITEM_GIVEN,
                SoundSource.NEUTRAL, 0.8F, 1.4F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    getX(), getY() + 0.7, getZ(), 12, 0.5, 0.6, 0.5, 0.0);
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    getX(), getY() + 0.4, getZ(), 20, 0.1, 0.4, 0.1, 0.05);
        }
        ServerPlayer owner = getOwnerPlayer();
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable(
                    "message.mitavik.bond_up", getCompanionName(), getBondLevel()));
        }
    }

    /** Health and speed scale with bond — deeper trust, sturdier companion. */
    private void applyBondAttributes() {
        // Max health is the configured base plus 2 per bond level, so a base of 20 at level 3
        // gives 26. Current health is not raised here.
        int level = getBondLevel();
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.setBaseValue(MitaVikConfig.COMPANION_MAX_HEALTH.get() + level * 2.0);
        }
        applyVitalitySpeed();
    }

    /** Bond-scaled flying speed at full vitality — the unscaled value. */
    private double healthyFlyingSpeed() {
        // 0.2 plus 0.008 per bond level, so level 5 gives 0.24.
        return 0.20 + getBondLevel() * 0.008;
    }

    /**
     * Life scales movement: a weakened companion moves slower, down to 40%
     * speed when nearly spent.
     */
    public float getVitality() {
        // A non-positive max health counts as full, which avoids dividing by zero. For example, 5
        // of 20 health gives 0.25, and 0.4 + 0.6 × 0.25 = 0.55.
        float fraction = this.getMaxHealth() <= 0f ? 1f : this.getHealth() / this.getMaxHealth();
        return 0.4f + 0.6f * Math.clamp(fraction, 0f, 1f);
    }

    /**
     * Flying speed becomes the bond-scaled value times vitality, and walking speed becomes 0.2
     * times vitality. At bond level 3 with vitality 0.55, flying speed is 0.224 × 0.55 ≈ 0.123.
     */
    private void applyVitalitySpeed() {
        float vitality = getVitality();
        AttributeInstance flying = getAttribute(Attributes.FLYING_SPEED);
        if (flying != null) {
            flying.setBaseValue(healthyFlyingSpeed() * vitality);
        }
        AttributeInstance walking = getAttribute(Attributes.MOVEMENT_SPEED);
        if (walking != null) {
            walking.setBaseValue(0.2 * vitality);
        }
    }

    /** In water or lava: stop navigating and drift upward out of it. */
    private void keepOutOfFluids() {
        // Each tick in fluid damps horizontal motion to 60% and raises upward speed to at least
        // 0.35. Stopping navigation keeps a path from pulling the companion back in.
        if (!isInWater() && !isInLava()) {
            return;
        }
        this.getNavigation().stop();
        Vec3 motion = this.getDeltaMovement();
        this.setDeltaMovement(motion.x * 0.6, Math.max(motion.y, 0.35), motion.z * 0.6);
    }

    /** Base attack damage without a weapon, taken from the config. */
    private void applyUnarmedDamage() {
        // Applied on the first AI step after each load, and it overwrites the base value set in
        // createAttributes.
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            damage.setBaseValue(MitaVikConfig.COMPANION_UNARMED_DAMAGE.get());
        }
    }

    /** Extra pickup range from bond level. */
    public double getBondPickupBonus() {
        // 0.6 per bond level, so 3.0 at level 5.
        return 0.6 * getBondLevel();
    }

    public List<Item> getFavouriteItems() {
        // Decodes the synced string on every call; an empty result comes back as an immutable
        // empty list.
        List<Item> stored = CompanionTastes.decode(this.entityData.get(DATA_TASTES));
        return stored.isEmpty() ? List.of() : stored;
    }

    /** Roll favourites from the UUID — only if none have been rolled yet. */
    public void rollTastes() {
        // Blank means not rolled yet. The roll takes this entity's UUID as input and is stored in
        // encoded form.
        if (!this.entityData.get(DATA_TASTES).isBlank()) {
            return; // already rolled for this companion
        }
        this.entityData.set(DATA_TASTES, CompanionTastes.encode(CompanionTastes.rollFor(getUUID())));
    }

    public List<Item> getPickupFilterItems() {
        return PickupFilter.decode(this.entityData.get(DATA_PICKUP_FILTER));
    }

    public PickupFilter.Mode getPickupMode() {
        return PickupFilter.Mode.byOrdinal(this.entityData.get(DATA_PICKUP_MODE));
    }

    public void setPickupMode(PickupFilter.Mode mode) {
        this.entityData.set(DATA_PICKUP_MODE, mode.ordinal());
    }

    public void addPickupFilterItem(Item item) {
        // An item already in the list is ignored.
        List<Item> items = getPickupFilterItems();
        // Capped at 18 entries, which keeps the synced string bounded.
        if (!items.contains(item) && items.size() < PickupFilter.MAX_ITEMS) {
            items.add(item);
            this.entityData.set(DATA_PICKUP_FILTER, PickupFilter.encode(items));
        }
    }

    public void removePickupFilterItem(int index) {
        // Out-of-range indexes are ignored; a valid removal re-encodes the list and resyncs it.
        List<Item> items = getPickupFilterItems();
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            this.entityData.set(DATA_PICKUP_FILTER, PickupFilter.encode(items));
        }
    }

    /**
     * Combines the decoded filter list with the current mode for PickupFilter's decision.
     */
    public boolean allowsPickup(ItemStack stack) {
        return PickupFilter.allows(getPickupFilterItems(), getPickupMode(), stack);
    }

    public CompanionOrder getOrder() {
        return CompanionOrder.byOrdinal(this.entityData.get(DATA_ORDER));
    }

    public boolean hasOrder() {
        return getOrder() != CompanionOrder.NONE;
    }

    public @Nullable BlockPos getOrderTarget() {
        return orderTarget;
    }

    public @Nullable AreaSelection getPendingArea() {
        return pendingArea;
    }

    public void setPendingArea(@Nullable AreaSelection area) {
        this.pendingArea = area;
    }

    public @Nullable BlockPos getLastFoundStructure() {
        return lastFoundStructure;
    }

    public void setLastFoundStructure(@Nullable BlockPos pos) {
        this.lastFoundStructure = pos == null ? null : pos.immutable();
    }

    /** @param durationTicks how long the order runs; 0 = until explicitly recalled. */
    public void setOrder(CompanionOrder order, @Nullable BlockPos target, int durationTicks) {
        // An order with a duration of 1200 set at tick 500 expires at tick 1700. Any order other
        // than CLEAR_AREA drops the pending area, so a pending area survives only alongside a
        // CLEAR_AREA order.
        this.entityData.set(DATA_ORDER, order.ordinal());
        this.orderTarget = target == null ? null : target.immutable();
        this.orderExpiresAtTick = durationTicks > 0 ? this.tickCount + durationTicks : 0;
        if (order != CompanionOrder.CLEAR_AREA) {
            this.pendingArea = null;
        }
        // Navigation stops so that the new order starts from rest.
        this.getNavigation().stop();
    }

    public void clearOrder() {
        // Also clears the target and the pending area, and stops navigation.
        setOrder(CompanionOrder.NONE, null, 0);
    }

    private void tickOrder() {
        // The hasOrder check avoids clearing a second time when the order was already recalled.
        if (this.orderExpiresAtTick > 0 && this.tickCount >= this.orderExpiresAtTick && hasOrder()) {
            clearOrder();
        }
    }

    public boolean isGathering() {
        return getOrder() == CompanionOrder.GATHER;
    }

    public boolean isGuarding() {
        return getOrder() == CompanionOrder.GUARD;
    }

    /** An axe in the belt, the inventory, or the main hand. */
    public boolean hasAxe() {
        return !getAxeItem().isEmpty();
    }

    /** Block used to compare axe speeds. */
    private static final BlockState REFERENCE_LOG =
            Blocks.OAK_LOG.defaultBlockState();
    /**
     * True between equipWorkTool and releaseWorkTool, while the main hand holds a copy of a work
     * tool.
     */
    private boolean workToolActive;

    /**
     * Search order: the belt axe, then the fastest axe in the inventory by destroy speed on an oak
     * log, then the main hand if it holds an axe.
     */
    public ItemStack getAxeItem() {
        ItemStack belt = toolBelt.getAxe();
        if (!belt.isEmpty()) {
            return belt;
        }
        ItemStack best = ItemStack.EMPTY;
        for (int i = 0; i < this.companionInventory.getContainerSize(); i++) {
            ItemStack candidate = this.companionInventory.getItem(i);
            // The strict comparison keeps the earlier slot when speeds are equal.
            if (candidate.is(ItemTags.AXES)
                    && (best.isEmpty() || candidate.getDestroySpeed(REFERENCE_LOG)
                            > best.getDestroySpeed(REFERENCE_LOG))) {
                best = candidate;
            }
        }
        if (!best.isEmpty()) {
            return best;
        }
        ItemStack weapon = getWeaponItem();
        return weapon.is(ItemTags.AXES) ? weapon : ItemStack.EMPTY;
    }

    public CompanionEquipment getCompanionEquipment() {
        return companionEquipment;
    }

    public CompanionToolBelt getToolBelt() {
        return toolBelt;
    }

    /**
     * Copy of the weapon taken on the first equipWorkTool call; empty while no tool is active.
     */
    private ItemStack weaponBeforeWorkTool = ItemStack.EMPTY;

    /**
     * Puts a work tool in the main hand, remembering the weapon that was
     * there the first time so {@link #releaseWorkTool()} can restore it.
     */
    public void equipWorkTool(ItemStack tool) {
        // Only the first call in a work span records the weapon, so switching tools mid-work never
        // records a tool as the weapon.
        if (!workToolActive) {
            weaponBeforeWorkTool = getWeaponItem().copy();
            workToolActive = true;
        }
        // A copy goes into the main hand, so the original stays in the belt or inventory. A
        // matching stack already held is left in place.
        if (!ItemStack.matches(getWeaponItem(), tool)) {
            setItemSlot(EquipmentSlot.MAINHAND, tool.isEmpty() ? ItemStack.EMPTY : tool.copy());
        }
    }

    /** Puts the remembered weapon back in the main hand. */
    public void releaseWorkTool() {
        if (!workToolActive) {
            return;
        }
        workToolActive = false;
        // Restores the remembered copy even when it is empty, which leaves the hand empty.
        setItemSlot(EquipmentSlot.MAINHAND, weaponBeforeWorkTool);
        weaponBeforeWorkTool = ItemStack.EMPTY;
    }

    /** The best actual mining or harvesting item for a block. */
    public ItemStack getToolFor(BlockState state) {
        // Because bestSpeed starts at 1.0, a candidate must mine faster than 1.0 to be chosen; if
        // none does, the result is empty.
        ItemStack best = ItemStack.EMPTY;
        float bestSpeed = 1.0F;
        for (ItemStack candidate : toolCandidates()) {
            if (candidate.isEmpty() || !isMiningTool(candidate)) {
                continue;
            }
            float speed = candidate.getDestroySpeed(state);
            // At equal speed, a candidate that is correct for drops replaces a best that is not.
            // Otherwise earlier candidates win, in belt, inventory, main-hand order.
            boolean better = speed > bestSpeed
                    || (speed == bestSpeed && !best.isEmpty()
                        && candidate.isCorrectToolForDrops(state) && !best.isCorrectToolForDrops(state));
            if (better) {
                best = candidate;
                bestSpeed = speed;
            }
        }
        return best;
    }

    /**
     * Includes empty slots, which getToolFor skips.
     */
    private List<ItemStack> toolCandidates() {
        List<ItemStack> candidates = new ArrayList<>();
        for (int i = 0; i < toolBelt.getContainerSize(); i++) {
            candidates.add(toolBelt.getItem(i));
        }
        for (int i = 0; i < this.companionInventory.getContainerSize(); i++) {
            candidates.add(this.companionInventory.getItem(i));
        }
        candidates.add(getWeaponItem());
        return candidates;
    }

    /**
     * Only pickaxes, axes and shovels count, so hoes, swords and shears are never picked as mining
     * tools.
     */
    private static boolean isMiningTool(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES)
                || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.SHOVELS);
    }

    /**
     * The main hand is both the weapon slot and the slot that work tools are swapped into.
     */
    public ItemStack getWeaponItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /**
     * The off hand holds the torch, and updateTorch treats any item there as one.
     */
    public ItemStack getTorchItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public boolean isTorchLit() {
        return this.entityData.get(DATA_TORCH_LIT);
    }

    /** Pop a line in the speech bubble for a short while. */
    public void showSpeechBubble(String line) {
        // Blank lines and disabled bubbles leave any current line untouched.
        if (line == null || line.isBlank()) {
            return;
        }
        if (!MitaVikConfig.SPEECH_BUBBLE_ENABLED.get()) {
            return; // bubbles disabled in the config
        }
        this.entityData.set(DATA_SPEECH, line);
        // Hold the line long enough to read before it clears.
        speechExpiresAtTick = this.tickCount
                + SpeechBubble.totalTicks(line);
    }

    /** Whether the animated "thinking" indicator is showing. */
    public boolean isThinking() {
        return this.entityData.get(DATA_THINKING);
    }

    /** Only writes on change, so no redundant sync is sent. */
    public void setThinking(boolean thinking) {
        if (this.entityData.get(DATA_THINKING) != thinking) {
            this.entityData.set(DATA_THINKING, thinking);
        }
    }

    /**
     * The line below the name doubles as the speech and health display.
     * Priority: downed status > thinking dots > speech bubble > health when looked at.
     */
    @Override
    public @Nullable Component belowNameDisplay() {
        if (!level().isClientSide()) {
            return super.belowNameDisplay(); // server-side, always the base line
        }
        if (isDowned()) {
            // While downed, shows health rounded to whole numbers after a status marker.
            return Component.literal("💤 %.0f/%.0f".formatted(getHealth(), getMaxHealth()))
                    .withStyle(ChatFormatting.GRAY);
        }
        if (isThinking()) {
            return Component.literal(SpeechBubble.thinkingDots(this.tickCount));
        }
        String speech = this.entityData.get(DATA_SPEECH);
        if (speech != null && !speech.isEmpty()) {
            // Reveal the line gradually like a typewriter; record when each line first appears.
            if (!speech.equals(shownSpeech)) {
                shownSpeech = speech;
                speechStartedTick = this.tickCount;
            }
            // Reveals text according to the ticks since the line first appeared; while no
            // character is visible yet, the base line shows instead.
            String visible = SpeechBubble.visible(
                    speech, this.tickCount - speechStartedTick);
            return visible.isEmpty() ? super.belowNameDisplay() : Component.literal(visible);
        }
        // Resetting when no line shows lets a later line identical to the last one play its
        // animation again.
        shownSpeech = "";
        // Health only while looked at.
        if (!isLookedAtByClient()) {
            return super.belowNameDisplay();
        }
        // The casts truncate, so 7.5 health shows as 7.
        return Component.literal("❤ %d/%d".formatted((int) getHealth(), (int) getMaxHealth()))
                .withStyle(ChatFormatting.RED);
    }

    /** Client-only: is the crosshair resting on this companion? */
    private boolean isLookedAtByClient() {
        // Reads the local client's crosshair target, so it must only run client-side, which
        // belowNameDisplay ensures.
        HitResult hit = Minecraft.getInstance().hitResult;
        return hit instanceof EntityHitResult entityHit
                && entityHit.getEntity() == this;
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Returning null mutes ambient sounds when the config switch is off.
        return MitaVikConfig.AMBIENT_SOUND_ENABLED.get() ? super.getAmbientSound() : null;
    }

    public @Nullable UUID getOwnerUUID() {
        // Malformed stored text is treated as no owner rather than throwing.
        String raw = this.entityData.get(DATA_OWNER);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        this.entityData.set(DATA_OWNER, uuid == null ? "" : uuid.toString());
    }

    /**
     * Null on the client, when unowned, or when the owner is not online on this server.
     */
    public @Nullable ServerPlayer getOwnerPlayer() {
        UUID ownerUuid = getOwnerUUID();
        if (ownerUuid == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getServer().getPlayerList().getPlayer(ownerUuid);
    }

    public CompanionInventory getCompanionInventory() {
        return this.companionInventory;
    }

    public ChatManager getChatManager() {
        return this.chatManager;
    }

    /** Open this companion's management menu on its inventory tab. */
    public void openInventoryFor(ServerPlayer player) {
        openInventoryFor(player, 0);
    }

    /** Open the management menu on a specific tab. */
    public void openInventoryFor(ServerPlayer player, int tab) {
        // The server-side menu works on the live inventory, equipment and tool belt. The opening
        // packet carries the entity id and then the tab, in that order.
        player.openMenu(
                new SimpleMenuProvider(
                        (containerId, playerInventory, p) -> new CompanionInventoryMenu(
                                containerId, playerInventory, this.companionInventory, this.companionEquipment,
                                this.toolBelt, this, tab),
                        Component.translatable("gui.mitavik.inventory_title", getCompanionName())),
                buffer -> {
                    buffer.writeVarInt(getId());
                    buffer.writeVarInt(tab);
                });
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isDowned()) {
            return false; // nothing more to take
        }
        // Recorded before any reduction or downing, so every hit that reaches this point restarts
        // the regen delay.
        this.lastDamageTick = level.getGameTime();
        // The config reduction scales damage, so 10 damage with a 0.25 reduction becomes 7.5.
        float reduced = amount * (1.0F - MitaVikConfig.COMPANION_DAMAGE_REDUCTION.get().floatValue());
        // Damage that bypasses invulnerability kills outright instead of downing.
        boolean canGoDown = !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
        // If the reduced hit would bring health to 0 or below, the companion is downed and the hit
        // is never passed to the inherited damage handling. For example, 7.5 damage at 5 health
        // downs it.
        if (canGoDown && getHealth() - reduced <= 0) {
            enterDownedState(level);
            return true;
        }
        boolean hurt = super.hurtServer(level, source, reduced);
        // Taking a hit from a monster earns trust, at most once per cooldown.
        if (hurt && source.getEntity() instanceof Monster) {
            long now = System.currentTimeMillis();
            if (now - lastDefendBondAt >= DEFEND_BOND_COOLDOWN_MS) {
                lastDefendBondAt = now;
                addBondPoints(2);
            }
        }
        return hurt;
    }

    /**
     * Game time of the last damage attempt; -1 until first set. Saved with the entity and adjusted
     * by tickRegen.
     */
    private long lastDamageTick = -1L;

    /**
     * Health left after being downed.
     */
    private static final float DOWNED_HEALTH = 1.0F;
    /**
     * Health restored per regen pulse.
     */
    private static final float REGEN_AMOUNT = 1.0F;
    /**
     * Heal from a golden apple given while downed.
     */
    private static final float DOWNED_APPLE_HEAL = 4.0F;
    /**
     * Heal from an enchanted golden apple given while downed.
     */
    private static final float ENCHANTED_APPLE_HEAL = 20.0F;
    /**
     * Fraction of max health needed to get up; 0.3 of 20 is 6.
     */
    private static final float DOWNED_RECOVER_FRACTION = 0.3F;

    public boolean isDowned() {
        return this.entityData.get(DATA_DOWNED);
    }

    /**
     * Stops movement and clears any order. Mobs within 16 blocks that target the companion drop
     * their target, while mobs farther away keep theirs.
     */
    private void enterDownedState(ServerLevel level) {
        setHealth(DOWNED_HEALTH);
        this.entityData.set(DATA_DOWNED, true);
        this.getNavigation().stop();
        clearOrder();
        // Nearby mobs targeting the companion drop it.
        for (Mob mob : level.getEntitiesOfClass(
                Mob.class,
                getBoundingBox().inflate(16),
                mob -> mob.getTarget() == this)) {
            mob.setTarget(null);
        }
        ServerPlayer owner = getOwnerPlayer();
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable("message.mitavik.downed", getCompanionName()));
        }
    }

    /**
     * Only clears the flag; health stays where healing left it.
     */
    private void recoverFromDowned() {
        this.entityData.set(DATA_DOWNED, false);
        ServerPlayer owner = getOwnerPlayer();
        if (owner != null) {
            owner.sendSystemMessage(Component.translatable("message.mitavik.recovered", getCompanionName()));
        }
    }

    /** Regeneration only after a calm period without damage. */
    private void tickRegen(ServerLevel level) {
        // Returns at once while conscious and at full health.
        if (!isDowned() && getHealth() >= getMaxHealth()) {
            return;
        }
        long now = level.getGameTime();
        if (lastDamageTick < 0 || lastDamageTick > now) {
            lastDamageTick = now; // fresh save or reset gametime
        }
        // With a 5 second delay and a 2 second interval, the delay is 100 ticks and the interval
        // 40, so heals land at 100, 140, 180 and so on ticks without damage.
        long quietTicks = now - lastDamageTick;
        long delay = MitaVikConfig.REGEN_DELAY_SECONDS.get() * 20L;
        if (quietTicks < delay) {
            return;
        }
        // Downed companions recover on their own interval.
        long interval = (isDowned()
                ? MitaVikConfig.DOWNED_REGEN_INTERVAL_SECONDS.get()
                : MitaVikConfig.REGEN_INTERVAL_SECONDS.get()) * 20L;
        // The modulo needs an exact match, which works because this runs on every server tick.
        if ((quietTicks - delay) % interval != 0) {
            return;
        }
        healFromRecovery(REGEN_AMOUNT);
        checkDownedRecovery();
    }

    private void checkDownedRecovery() {
        // With max health 26 the threshold is 7.8, so 8 health gets the companion up.
        if (isDowned() && getHealth() >= getMaxHealth() * DOWNED_RECOVER_FRACTION) {
            recoverFromDowned();
        }
    }

    /** Heals directly, bypassing the block in {@link #heal(float)}. */
    private void healFromRecovery(float amount) {
        // Calls the inherited heal directly, skipping this class's override and its aiStep guard.
        super.heal(amount);
    }

    @Override
    public void heal(float amount) {
        // Healing triggered from inside aiStep is ignored; recovery goes through healFromRecovery.
        if (insideAiStep) {
            return;
        }
        super.heal(amount);
    }

    /**
     * True only while super.aiStep runs.
     */
    private boolean insideAiStep;

    /** Marks the span of aiStep so heal() can ignore healing from it. */
    @Override
    public void aiStep() {
        // The finally block clears the flag even if aiStep throws, so heal() is never left
        // blocked.
        insideAiStep = true;
        try {
            super.aiStep();
        } finally {
            insideAiStep = false;
        }
    }

    /** The companion cannot be leashed. */
    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        releaseWorkTool(); // put the weapon back before equipment drops
        super.dropEquipment(level);
        // Belt tools are removed from the belt as they drop, so they cannot drop again.
        for (int slot = 0; slot < this.toolBelt.getContainerSize(); slot++) {
            ItemStack tool = this.toolBelt.removeItemNoUpdate(slot);
            if (!tool.isEmpty()) {
                spawnAtLocation(level, tool);
            }
        }
    }

    /**
     * Game day of the last sleep bonus; -1 lets the first sleep count. Saved with the entity.
     */
    private long lastSleepBondDay = -1L;

    /**
     * Mode, order and pickup mode are written as ordinals, while personality, particles and area
     * shape are written by id. BOND_FORMAT is written so that later reads know the points need no
     * migration.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("CompanionName", getCompanionName());
        output.putString("CompanionGender", getCompanionGender());
        output.putInt("CompanionColor", getCompanionColor());
        output.putInt("CompanionMode", getMode().ordinal());
        output.putBoolean("CompanionActive", isActiveCompanion());
        output.putBoolean("CompanionDowned", isDowned());
        output.putInt("CompanionBond", getBondPoints());
        output.putInt("CompanionBondFormat", BOND_FORMAT);
        output.putBoolean("CompanionMagnet", isMagnetEnabled());
        output.putString("CompanionTastes", this.entityData.get(DATA_TASTES));
        output.putLong("CompanionLastDamageTick", lastDamageTick);
        output.putString("CompanionPickupFilter", this.entityData.get(DATA_PICKUP_FILTER));
        output.putInt("CompanionPickupMode", getPickupMode().ordinal());
        output.putLong("CompanionSleepDay", lastSleepBondDay);
        output.putString("CompanionPersonality", getPersonality().getId());
        output.putString("CompanionThinkingParticle", getThinkingParticle().getId());
        output.putString("CompanionGlowParticle", getGlowParticle().getId());
        output.putInt("CompanionOrder", getOrder().ordinal());
        // Positions are written as separate int keys only when set; on load, the presence of the X
        // key decides whether they exist.
        if (orderTarget != null) {
            output.putInt("OrderTargetX", orderTarget.getX());
            output.putInt("OrderTargetY", orderTarget.getY());
            output.putInt("OrderTargetZ", orderTarget.getZ());
        }
        if (pendingArea != null) {
            output.putInt("PendingAreaX1", pendingArea.corner1().getX());
            output.putInt("PendingAreaY1", pendingArea.corner1().getY());
            output.putInt("PendingAreaZ1", pendingArea.corner1().getZ());
            output.putInt("PendingAreaX2", pendingArea.corner2().getX());
            output.putInt("PendingAreaY2", pendingArea.corner2().getY());
            output.putInt("PendingAreaZ2", pendingArea.corner2().getZ());
            output.putString("PendingAreaShape", pendingArea.shape().getId());
            output.putInt("PendingAreaExtraDepth", pendingArea.extraDepth());
        }
        if (lastFoundStructure != null) {
            output.putInt("LastFoundStructureX", lastFoundStructure.getX());
            output.putInt("LastFoundStructureY", lastFoundStructure.getY());
            output.putInt("LastFoundStructureZ", lastFoundStructure.getZ());
        }
        output.putInt("StayAnchorX", stayAnchor.getX());
        output.putInt("StayAnchorY", stayAnchor.getY());
        output.putInt("StayAnchorZ", stayAnchor.getZ());
        UUID ownerUuid = getOwnerUUID();
        if (ownerUuid != null) {
            output.putString("CompanionOwner", ownerUuid.toString());
        }
        // Conversation memory survives save/quit.
        var chatHistoryPlayer = output.list("ChatHistoryPlayer", Codec.STRING);
        var chatHistoryCompanion = output.list("ChatHistoryCompanion", Codec.STRING);
        // History goes into two parallel lists with one line per exchange in each, and load pairs
        // them again by index.
        for (ChatManager.Exchange exchange : this.chatManager.exportHistory()) {
            chatHistoryPlayer.add(exchange.playerLine());
            chatHistoryCompanion.add(exchange.companionLine());
        }
        // Written with the optional codec so that empty belt slots save as empty stacks.
        output.store("ToolBeltPickaxe", ItemStack.OPTIONAL_CODEC, this.toolBelt.getPickaxe());
        output.store("ToolBeltAxe", ItemStack.OPTIONAL_CODEC, this.toolBelt.getAxe());
        output.store("ToolBeltShovel", ItemStack.OPTIONAL_CODEC, this.toolBelt.getShovel());
        // Mid-work the main hand holds a copy of a work tool, so the remembered weapon is saved too.
        if (workToolActive) {
            output.store("WeaponBeforeWorkTool", ItemStack.OPTIONAL_CODEC, weaponBeforeWorkTool);
        }
    }

    /**
     * Each key falls back to a default when absent, so partial or older saves still load.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Going through setCompanionName trims and caps the name again and restores the visible
        // custom name.
        setCompanionName(input.getStringOr("CompanionName", DEFAULT_NAME));
        setCompanionGender(input.getStringOr("CompanionGender", "male"));
        setCompanionColor(input.getIntOr("CompanionColor", DEFAULT_COLOR));
        // Mode is set directly, not through setMode, so the saved stay anchor is not replaced by
        // the current position.
        this.entityData.set(DATA_MODE, input.getIntOr("CompanionMode", CompanionMode.FOLLOW.ordinal()));
        setActiveCompanion(input.getBooleanOr("CompanionActive", false));
        this.entityData.set(DATA_DOWNED, input.getBooleanOr("CompanionDowned", false));
        int savedPoints = input.getIntOr("CompanionBond", 0);
        // A missing format key reads as 1, so saves written before the key existed are migrated.
        if (input.getIntOr("CompanionBondFormat", 1) < BOND_FORMAT) {
            // Older bond format: convert the stored points.
            savedPoints = BondProgression.migrateLegacyPoints(savedPoints);
        }
        this.entityData.set(DATA_BOND, BondProgression.clamp(savedPoints));
        setMagnetEnabled(input.getBooleanOr("CompanionMagnet", true));
        this.entityData.set(DATA_TASTES, input.getStringOr("CompanionTastes", ""));
        lastDamageTick = input.getLongOr("CompanionLastDamageTick", -1L);
        // The filter text is restored as saved. For the mode that follows, a missing mode key
        // falls back to the old whitelist flag, so a save with neither key gets BLACKLIST rather
        // than FREE.
        this.entityData.set(DATA_PICKUP_FILTER, input.getStringOr("CompanionPickupFilter", ""));
        // Pickup mode: prefer the enum; older saves stored the whitelist boolean.
        this.entityData.set(DATA_PICKUP_MODE, input.getInt("CompanionPickupMode")
                .orElseGet(() -> input.getBooleanOr("CompanionPickupWhitelist", false)
                        ? PickupFilter.Mode.WHITELIST.ordinal()
                        : PickupFilter.Mode.BLACKLIST.ordinal()));
        lastSleepBondDay = input.getLongOr("CompanionSleepDay", -1L);
        // Saves without tastes roll them now.
        rollTastes();
        // Equipped items always drop.
        for (EquipmentSlot slot : CompanionEquipment.SLOTS) {
            this.setGuaranteedDrop(slot);
        }
        this.entityData.set(DATA_PERSONALITY,
                CompanionPersonality.byId(input.getStringOr("CompanionPersonality",
                        CompanionPersonality.CHEERFUL.getId())).ordinal());
        // Legacy saves stored a single CompanionParticleMode for both effects.
        input.getString("CompanionParticleMode").ifPresentOrElse(legacy -> {
            // An old value of off or tinted maps to the same effect for both particles; any other
            // value gives NOTE and END_ROD.
            ParticleEffect thinking = switch (legacy) {
                case "off" -> ParticleEffect.OFF;
                case "tinted" -> ParticleEffect.TINTED;
                default -> ParticleEffect.NOTE;
            };
            ParticleEffect glow = switch (legacy) {
                case "off" -> ParticleEffect.OFF;
                case "tinted" -> ParticleEffect.TINTED;
                default -> ParticleEffect.END_ROD;
            };
            this.entityData.set(DATA_THINKING_PARTICLE, thinking.ordinal());
            this.entityData.set(DATA_GLOW_PARTICLE, glow.ordinal());
        }, () -> {
            // Current saves store each effect by id, with NOTE and END_ROD as the defaults.
            this.entityData.set(DATA_THINKING_PARTICLE,
                    ParticleEffect.byId(input.getStringOr("CompanionThinkingParticle",
                            ParticleEffect.NOTE.getId())).ordinal());
            this.entityData.set(DATA_GLOW_PARTICLE,
                    ParticleEffect.byId(input.getStringOr("CompanionGlowParticle",
                            ParticleEffect.END_ROD.getId())).ordinal());
        });
        this.entityData.set(DATA_ORDER, input.getIntOr("CompanionOrder", CompanionOrder.NONE.ordinal()));
        // A missing Y or Z falls back to 0; the X key alone decides whether a position exists.
        input.getInt("OrderTargetX").ifPresent(x -> orderTarget = new BlockPos(
                x, input.getIntOr("OrderTargetY", 0), input.getIntOr("OrderTargetZ", 0)));
        // The shape defaults to RECTANGLE and the extra depth to 0 when absent.
        input.getInt("PendingAreaX1").ifPresent(x1 -> pendingArea = new AreaSelection(
                new BlockPos(x1, input.getIntOr("PendingAreaY1", 0), input.getIntOr("PendingAreaZ1", 0)),
                new BlockPos(input.getIntOr("PendingAreaX2", 0), input.getIntOr("PendingAreaY2", 0),
                        input.getIntOr("PendingAreaZ2", 0)),
                WandShape.byId(input.getStringOr("PendingAreaShape", WandShape.RECTANGLE.getId())),
                input.getIntOr("PendingAreaExtraDepth", 0)));
        input.getInt("LastFoundStructureX").ifPresent(x -> lastFoundStructure = new BlockPos(
                x, input.getIntOr("LastFoundStructureY", 0), input.getIntOr("LastFoundStructureZ", 0)));
        // A restored order gets no expiry, so it runs until something clears it.
        orderExpiresAtTick = 0; // timed orders don't survive a restart
        this.stayAnchor = new BlockPos(input.getIntOr("StayAnchorX", 0), input.getIntOr("StayAnchorY", 0),
                input.getIntOr("StayAnchorZ", 0));
        // A malformed owner string is skipped, and the owner is left as it was before this read.
        input.getString("CompanionOwner").ifPresent(owner -> {
            try {
                setOwnerUUID(UUID.fromString(owner));
            } catch (IllegalArgumentException ignored) {
            }
        });
        var chatHistoryPlayer = new ArrayList<String>();
        input.listOrEmpty("ChatHistoryPlayer", Codec.STRING).forEach(chatHistoryPlayer::add);
        var chatHistoryCompanion = new ArrayList<String>();
        input.listOrEmpty("ChatHistoryCompanion", Codec.STRING).forEach(chatHistoryCompanion::add);
        var chatHistory = new ArrayList<ChatManager.Exchange>();
        // Lists of unequal length are cut to the shorter one, so any unmatched line is dropped.
        int chatHistorySize = Math.min(chatHistoryPlayer.size(), chatHistoryCompanion.size());
        for (int i = 0; i < chatHistorySize; i++) {
            chatHistory.add(new ChatManager.Exchange(chatHistoryPlayer.get(i), chatHistoryCompanion.get(i)));
        }
        this.chatManager.importHistory(chatHistory);
        // Belt slots with no saved stack become empty.
        this.toolBelt.setItem(CompanionToolBelt.PICKAXE_INDEX, input.read("ToolBeltPickaxe", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        this.toolBelt.setItem(CompanionToolBelt.AXE_INDEX, input.read("ToolBeltAxe", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        this.toolBelt.setItem(CompanionToolBelt.SHOVEL_INDEX, input.read("ToolBeltShovel", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY));
        // The weapon goes back in place of the work tool's copy; the resumed work takes the tool again.
        input.read("WeaponBeforeWorkTool", ItemStack.OPTIONAL_CODEC)
                .ifPresent(weapon -> setItemSlot(EquipmentSlot.MAINHAND, weapon));
    }

    /**
     * Drops every non-empty inventory stack at the companion's position, then empties the
     * inventory so nothing is left behind in it.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (int i = 0; i < this.companionInventory.getContainerSize(); i++) {
            ItemStack stack = this.companionInventory.getItem(i);
            if (!stack.isEmpty()) {
                spawnAtLocation(level, stack);
            }
        }
        this.companionInventory.clearContent();
    }
}
