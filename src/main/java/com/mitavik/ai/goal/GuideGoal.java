package com.mitavik.ai.goal;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.entity.MitaVikEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Leads the owner to a {@link CompanionOrder#GUIDE} target.
 *
 * <ul>
 *   <li>the lead direction is the line from the owner to the destination, and
 *       the companion aims at a point a few blocks ahead of the owner on it;
 *   <li>it waits when it gets too far ahead of the owner;
 *   <li>when far from the owner and not in front of them, it is teleported to
 *       the lead point;
 *   <li>it gives up when it stops getting closer to the destination.
 * </ul>
 */
public class GuideGoal extends Goal {

    /** How far ahead of the owner the companion tries to keep its lead point. */
    private static final double LEAD_AHEAD_DISTANCE = 8.0;

    /** Hold back once the owner falls this far behind it… */
    private static final double LEAD_MAX = 14.0;
    /** …until they close the gap to this. */
    private static final double RESUME_AT = 6.0;

    /** Falling this far behind the owner opens the throttle. */
    private static final double CATCH_UP_LEAD = -10.0;
    /**
     * Applies when lead is below -10, meaning the companion is more than 10 blocks behind the
     * owner along the lead direction.
     */
    private static final double CATCH_UP_SPEED_MODIFIER = 1.8;

    /** Beyond this distance from the owner, while not ahead, warp in front. */
    private static final double HARD_DISTANCE_LIMIT = 48.0;

    /** Close enough to the destination to consider it reached. */
    private static final double ARRIVE_RADIUS = 4.0;

    /** Horizontal distance beyond which the companion aims at the lead point instead of the destination. */
    private static final double DESCEND_RADIUS = 12.0;

    /** Consecutive ticks without closing on the destination before the walk is given up on. */
    private static final int STUCK_TIMEOUT = 200;

    private final MitaVikEntity companion;
    private @Nullable ServerPlayer owner;
    private @Nullable BlockPos target;
    private boolean waitingForOwner;
    private int repathCooldown;
    /** Smallest distance to the destination reached so far. */
    private double bestDistanceSqr;
    private int stuckTicks;

    private static final int TRAIL_INTERVAL = 4;

    public GuideGoal(MitaVikEntity companion) {
        this.companion = companion;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (companion.getOrder() != CompanionOrder.GUIDE) return false;
        BlockPos destination = companion.getOrderTarget();
        if (destination == null) return false;
        ServerPlayer player = companion.getOwnerPlayer();
        if (player == null || !player.isAlive() || player.level() != companion.level()) return false;
        this.owner = player;
        this.target = destination;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return companion.getOrder() == CompanionOrder.GUIDE
                && owner != null && owner.isAlive() && owner.level() == companion.level();
    }

    @Override
    public void start() {
        repathCooldown = 0;
        waitingForOwner = false;
        stuckTicks = 0;
        // Progress is measured from where the companion stands when the goal starts.
        bestDistanceSqr = target == null ? 0 : distanceToTargetSqr(target);
        companion.getChatManager().announce("Vou na frente, me segue!", "I'll lead the way, follow me!");
    }

    @Override
    public void stop() {
        companion.getNavigation().stop();
        owner = null;
        target = null;
    }

    @Override
    public void tick() {
        ServerPlayer player = this.owner;
        BlockPos destination = this.target;
        if (player == null || destination == null) return;
        // Trail particles are sent only every 4th tick.
        if (companion.level() instanceof ServerLevel level && companion.tickCount % TRAIL_INTERVAL == 0) {
            level.sendParticles(ParticleTypes.END_ROD,
                    companion.getX(), companion.getY() + 0.5, companion.getZ(),
                    2, 0.15, 0.15, 0.15, 0.01);
        }
        companion.getLookControl().setLookAt(player, 10.0F, companion.getMaxHeadXRot());

        Vec3 ownerPos = player.position();
        Vec3 destVec = Vec3.atCenterOf(destination);
        double toDestX = destVec.x - ownerPos.x;
        double toDestZ = destVec.z - ownerPos.z;
        // This is the owner-to-destination distance, not the companion's. It drives the lead
        // direction, the descend switch and the lead point.
        double horizontalToDestSqr = toDestX * toDestX + toDestZ * toDestZ;

        // Positive lead means the companion is in front of the owner.
        double lead = leadOverOwner(ownerPos, toDestX, toDestZ, horizontalToDestSqr);
        // Hysteresis: it halts past 14 blocks ahead and resumes at 6 or less. In between, the
        // current state holds. While waiting, the checks below, including the stuck counter, are
        // skipped.
        if (!waitingForOwner && lead > LEAD_MAX) {
            waitingForOwner = true;
            companion.getNavigation().stop();
        } else if (waitingForOwner && lead <= RESUME_AT) {
            waitingForOwner = false;
        }

        if (waitingForOwner) return;

        // Teleport ahead when far from the owner and not in front of them.
        boolean farInAnyDirection = companion.distanceToSqr(player) > HARD_DISTANCE_LIMIT * HARD_DISTANCE_LIMIT;
        // Teleports only when more than 48 blocks away and level with or behind the owner. A far
        // companion that is ahead just waits.
        if (farInAnyDirection && lead <= 0) {
            teleportToLeadPoint(ownerPos, toDestX, toDestZ, horizontalToDestSqr);
            return;
        }

        double destinationDistanceSqr = distanceToTargetSqr(destination);
        // Uses 3D distance to the block centre, so 4 blocks means a squared distance of 16,
        // vertical gap included.
        if (destinationDistanceSqr <= ARRIVE_RADIUS * ARRIVE_RADIUS) {
            companion.getChatManager().announce("Chegamos!", "We're here!");
            companion.clearOrder();
            return;
        }

        // Give up when no progress toward the destination is made for too long. Standing at the
        // lead point while the owner rests is not counted: the owner holds it back.
        if (destinationDistanceSqr < bestDistanceSqr - 1.0) {
            bestDistanceSqr = destinationDistanceSqr;
            stuckTicks = 0;
        } else if (lead < LEAD_AHEAD_DISTANCE - 1.0 && ++stuckTicks > STUCK_TIMEOUT) {
            companion.getChatManager().announce(
                    "Não tô conseguindo chegar lá, vou parar por aqui.",
                    "I can't find a way there, I'll stop here.");
            companion.clearOrder();
            return;
        }

        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            Vec3 moveTarget;
            // Once the owner is within 12 blocks horizontally of the destination, the companion
            // heads straight for the block centre.
            if (horizontalToDestSqr > DESCEND_RADIUS * DESCEND_RADIUS) {
                // Still far from the destination: aim at the lead point ahead of the owner.
                if (horizontalToDestSqr < 0.0001) {
                    moveTarget = ownerPos;
                } else {
                    // Example: if the destination is 30 blocks due +X of the owner, scale is 8/30
                    // and the point lies 8 blocks +X of the owner, raised 0.5.
                    double scale = LEAD_AHEAD_DISTANCE / Math.sqrt(horizontalToDestSqr);
                    moveTarget = new Vec3(ownerPos.x + toDestX * scale, ownerPos.y + 0.5, ownerPos.z + toDestZ * scale);
                }
            } else {
                moveTarget = destVec;
            }
            double speed = lead < CATCH_UP_LEAD ? CATCH_UP_SPEED_MODIFIER : 1.15;
            companion.getNavigation().moveTo(moveTarget.x, moveTarget.y, moveTarget.z, speed);
        }
    }

    /** Snap to the point ahead of the owner, keeping the companion in the lead. */
    private void teleportToLeadPoint(Vec3 ownerPos, double toDestX, double toDestZ, double horizontalToDestSqr) {
        Vec3 leadPoint;
        if (horizontalToDestSqr < 0.0001) {
            leadPoint = ownerPos;
        } else {
            double scale = LEAD_AHEAD_DISTANCE / Math.sqrt(horizontalToDestSqr);
            leadPoint = new Vec3(ownerPos.x + toDestX * scale, ownerPos.y + 0.5, ownerPos.z + toDestZ * scale);
        }
        // The lead point is not checked for free space.
        companion.teleportTo(leadPoint.x, leadPoint.y, leadPoint.z);
    }

    private double distanceToTargetSqr(BlockPos pos) {
        return companion.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    /**
     * Projects the companion's horizontal offset from the owner onto the unit direction toward the
     * destination. Example: with the destination due +X, a companion 5 blocks +X and 3 blocks +Z
     * of the owner has a lead of 5. It is 0 when the owner stands over the destination.
     */
    private double leadOverOwner(Vec3 ownerPos, double toDestX, double toDestZ, double horizontalToDestSqr) {
        if (horizontalToDestSqr < 0.0001) return 0.0;
        double invLength = 1.0 / Math.sqrt(horizontalToDestSqr);
        double dirX = toDestX * invLength;
        double dirZ = toDestZ * invLength;
        double companionOffsetX = companion.getX() - ownerPos.x;
        double companionOffsetZ = companion.getZ() - ownerPos.z;
        return companionOffsetX * dirX + companionOffsetZ * dirZ;
    }
}
