package com.mitavik.ai.goal;

import com.mitavik.ai.chat.Situation;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The companion steps in between its owner and any monster that threatens them. Triggers:
 *
 * <ul>
 *   <li><b>Monster hurt the owner</b> - the monster that last hurt them is the threat.</li>
 *   <li><b>Monster targeting the owner</b> - the nearest such monster is the threat.</li>
 *   <li><b>Guarding</b> - any living monster near the companion's post.</li>
 * </ul>
 *
 * <p>Runs automatically - no command needed.
 */
public class DefendOwnerGoal extends Goal {

    /**
     * How long after speaking about a fight the companion stays quiet about new ones.
     */
    private static final long COMBAT_MESSAGE_COOLDOWN_MS = 12_000L;

    /**
     * Search radius around the owner for monsters targeting them, in blocks.
     */
    private static final double ENGAGE_RANGE = 10.0;
    /**
     * Chase limit in blocks: a target farther than this is dropped, and a monster that hurt the owner
     * is only engaged while closer than this to them.
     */
    private static final double DISENGAGE_RANGE = 20.0;
    /**
     * Close enough to swing, in blocks.
     */
    private static final double MELEE_RANGE = 2.2;

    /** Radius a guarding companion watches around itself, in blocks. */
    private static final double GUARD_RANGE = 12.0;

    private final MitaVikEntity companion;
    private @Nullable LivingEntity target;
    private int attackCooldown;
    private int repathCooldown;
    private long lastCombatMessage;

    public DefendOwnerGoal(MitaVikEntity companion) {
        this.companion = companion;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (this.companion.isDowned()) {
            return false; // a downed companion can't fight (DownedGoal holds it)
        }
        if (this.companion.getMode() == CompanionMode.PASSIVE) {
            return false;
        }
        // Too far from a following owner: don't pick fights.
        if (this.strayedFromOwner()) {
            return false;
        }
        // A GUARD also rouses on ANY monster that wanders near it, even one that isn't after the owner.
        if (this.companion.isGuarding()) {
            // Guards are checked before the owner lookup, so a guard fights intruders even when
            // the owner is offline or elsewhere.
            LivingEntity intruder = this.nearestHostile(this.companion.getBoundingBox().inflate(GUARD_RANGE));
            if (intruder != null) {
                this.target = intruder;
                return true;
            }
        }
        ServerPlayer owner = this.companion.getOwnerPlayer();
        if (owner == null || !owner.isAlive() || owner.level() != this.companion.level()) {
            return false;
        }
        // Case 1: a monster hurt the owner - defend against it.
        LivingEntity hurting = owner.getLastHurtByMob();
        // Only monsters count, and only within 20 blocks of the owner (400 squared).
        if (hurting instanceof Monster && hurting.isAlive() && hurting.distanceToSqr(owner) < DISENGAGE_RANGE * DISENGAGE_RANGE) {
            this.target = hurting;
            return true;
        }
        // Case 2: a monster is targeting the owner.
        AABB box = owner.getBoundingBox().inflate(ENGAGE_RANGE);
        // Only monsters whose current target is the owner are picked up here.
        List<Monster> attackers = this.companion.level().getEntitiesOfClass(Monster.class, box,
                m -> m.isAlive() && m.getTarget() == owner);
        if (!attackers.isEmpty()) {
            // Of several attackers, the one nearest the companion is chosen, not the one nearest
            // the owner.
            this.target = attackers.stream()
                    .min(Comparator.comparingDouble(this.companion::distanceToSqr))
                    .orElse(null);
            return target != null;
        }
        return false;
    }

    /** Nearest living monster inside {@code box} - for a guarding companion. */
    private @Nullable LivingEntity nearestHostile(AABB box) {
        return this.companion.level().getEntitiesOfClass(Monster.class, box, LivingEntity::isAlive).stream()
                .min(Comparator.comparingDouble(this.companion::distanceToSqr)).orElse(null);
    }

    @Override
    public boolean canContinueToUse() {
        if (this.companion.isDowned()) {
            return false; // downed: stop fighting
        }
        if (this.companion.getMode() == CompanionMode.PASSIVE) {
            return false;
        }
        if (this.target == null || !this.target.isAlive()) {
            return false;
        }
        // Finish the chase, but drop it once too far from a following owner.
        if (this.strayedFromOwner()) {
            return false;
        }
        // The chase limit is measured from the companion, not from the owner.
        return this.companion.distanceToSqr(this.target) < DISENGAGE_RANGE * DISENGAGE_RANGE;
    }

    /**
     * True when a following companion is farther from its owner than the configured combat leash.
     * Guarding companions and other modes never count as strayed.
     */
    private boolean strayedFromOwner() {
        if (this.companion.isGuarding()) {
            return false; // a guard defends its post wherever the owner is
        }
        if (this.companion.getMode() != CompanionMode.FOLLOW) {
            return false; // only a following companion is leashed to its owner
        }
        ServerPlayer owner = this.companion.getOwnerPlayer();
        if (owner != null && owner.level() == this.companion.level()) {
            double limit = MitaVikConfig.COMBAT_LEASH_DISTANCE.get();
            return this.companion.distanceToSqr(owner) > limit * limit;
        }
        return false;
    }

    @Override
    public void start() {
        this.attackCooldown = 0;
        this.repathCooldown = 0;
        this.companion.setTarget(this.target);
        // lastCombatMessage starts at 0 and is never reset in stop(), so the first fight always
        // speaks and the 12 s quiet spell carries across fights.
        long now = System.currentTimeMillis();
        if (this.target != null && now - this.lastCombatMessage >= COMBAT_MESSAGE_COOLDOWN_MS) {
            this.lastCombatMessage = now;
            this.companion.getChatManager().queueAwarenessMessage("combat",
                    Situation.underAttack(this.target.getName().getString()));
        }
    }

    @Override
    public void stop() {
        this.target = null;
        this.companion.setTarget(null);
        this.companion.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (this.target == null) {
            return;
        }
        this.companion.getLookControl().setLookAt(this.target, 30f, 30f);
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        // Squared distance: melee needs 4.84 or less, which is 2.2 blocks.
        double dist = this.companion.distanceToSqr(this.target);
        if (dist > MELEE_RANGE * MELEE_RANGE) {
            if (--this.repathCooldown <= 0) {
                // Re-path toward the target at most every 5 ticks.
                this.repathCooldown = 5;
                this.companion.getNavigation().moveTo(this.target, 1.4);
            }
            return;
        }
        this.companion.getNavigation().stop();
        if (this.attackCooldown <= 0 && this.companion.level() instanceof ServerLevel sl) {
            this.strike(sl, this.target);
        }
    }

    /**
     * Hit the target with the companion's damage, costing (and letting break) its weapon.
     */
    private void strike(ServerLevel level, LivingEntity victim) {
        ItemStack weapon = this.companion.getWeaponItem();
        this.companion.swing(InteractionHand.MAIN_HAND);
        // The cooldown is set whether or not the hit lands, so misses can't be spammed.
        if (this.companion.doHurtTarget(level, victim)) {
            if (!weapon.isEmpty()) {
                weapon.hurtAndBreak(1, this.companion, EquipmentSlot.MAINHAND);
            }
            this.attackCooldown = this.attackInterval();
            // Bond: each landed hit deepens the relationship, a kill more so.
            this.companion.addBondPoints(victim.isDeadOrDying() ? 5 : 1);
        } else {
            this.attackCooldown = this.attackInterval();
        }
    }

    /**
     * Ticks between strikes: the configured floor, lengthened to the companion's own attack
     * speed when that is slower, then divided by the companion's vitality.
     */
    private int attackInterval() {
        int base = MitaVikConfig.ATTACK_COOLDOWN_TICKS.get();
        double attackSpeed = this.companion.getAttributeValue(Attributes.ATTACK_SPEED);
        // Worked example: attack speed 2 gives 20 / 2 = 10 ticks. With a base of 8 the longer 10
        // wins, and vitality 2 brings it down to 5.
        int swing = attackSpeed <= 0 ? base : (int) Math.round(20.0 / attackSpeed);
        return (int) Math.ceil(Math.max(base, swing) / this.companion.getVitality());
    }
}
