/*
 * Moves the companion toward its owner player whenever it is not downed, not in STAY mode and
 * farther away than the configured follow distance. canUse stores the owner. tick then sets a new
 * path every ten ticks, aiming at the first fluid-free block above the owner when the owner stands
 * in fluid. Past the configured teleport distance, tick instead moves the companion to a random
 * nearby spot that passes isSafe, or else to one block above the owner. The goal ends once the
 * companion is within three blocks, or when the owner dies, becomes a spectator or changes level,
 * or the mode becomes STAY.
 */
package com.mitavik.ai.goal;

import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Follows the owner in every mode except STAY, teleporting near them when the
 * companion falls too far behind.
 */
public class FollowOwnerGoal extends Goal {

    /** Distance at which the companion counts as having reached the owner. */
    private static final double ARRIVAL_DISTANCE = 3.0;

    private final MitaVikEntity companion;
    /**
     * Set only by canUse and cleared by stop; tick and teleportNearOwner read it while the goal
     * runs.
     */
    private ServerPlayer owner;
    private int repathCooldown;

    public FollowOwnerGoal(MitaVikEntity companion) {
        this.companion = companion;
        // Claiming MOVE and LOOK keeps the goal selector from running this goal alongside other
        // goals that claim the same flags.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (companion.isDowned()) return false;
        CompanionMode mode = companion.getMode();
        if (mode == CompanionMode.STAY) return false;
        ServerPlayer player = companion.getOwnerPlayer();
        if (player == null || player.isSpectator() || !player.isAlive()
                || player.level() != companion.level()) return false;
        double follow = MitaVikConfig.FOLLOW_DISTANCE.get();
        // Compares squared distances to avoid a square root. For example, with a follow distance
        // of 6 the threshold is 36, so a companion 5 blocks away (25) does not start following.
        if (companion.distanceToSqr(player) < follow * follow) return false;
        this.owner = player;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (companion.isDowned()) return false;
        if (companion.getMode() == CompanionMode.STAY) return false;
        ServerPlayer player = owner;
        if (player == null || !player.isAlive() || player.isSpectator()
                || player.level() != companion.level()) return false;
        // Stop once the path is finished and the owner is within arrival distance.
        if (companion.getNavigation().isDone()
                && companion.distanceToSqr(player) < ARRIVAL_DISTANCE * ARRIVAL_DISTANCE) {
            return false;
        }
        // The goal continues only while the companion is strictly farther than 3 blocks (squared
        // 9), so it stops at that range even if the path is unfinished.
        return companion.distanceToSqr(player) > ARRIVAL_DISTANCE * ARRIVAL_DISTANCE;
    }

    @Override
    public void start() {
        repathCooldown = 0;
    }

    @Override
    public void stop() {
        owner = null;
        // Clears the last path so the companion does not keep walking after the goal ends.
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        ServerPlayer player = owner;
        if (player == null) return;
        companion.getLookControl().setLookAt(player, 10.0F, companion.getMaxHeadXRot());

        double teleportDistance = MitaVikConfig.TELEPORT_DISTANCE.get();
        // The teleport check comes before path-finding, so a companion that is too far away jumps
        // instead of walking. The return skips path-finding on that tick.
        if (companion.distanceToSqr(player) > teleportDistance * teleportDistance) {
            teleportNearOwner();
            return;
        }

        // start sets the cooldown to 0, so the first tick decrements it to -1 and sets a path at
        // once; after that a new path is set every 10 ticks.
        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            // When the owner is in fluid, aim at the first open block above it
            // instead of at the owner.
            BlockPos above = aboveFluid(player.blockPosition());
            if (above == null) {
                companion.getNavigation().moveTo(player, 1.1);
            } else {
                companion.getNavigation().moveTo(
                        above.getX() + 0.5, above.getY(), above.getZ() + 0.5, 1.1);
            }
        }
    }

    /**
     * The first fluid-free block above the owner's position, or null when the
     * owner isn't in fluid or no such block lies within 16 blocks.
     */
    private @Nullable BlockPos aboveFluid(BlockPos ownerFeet) {
        // If the owner's feet block holds no fluid, returning null makes tick path straight to the
        // player.
        if (companion.level().getFluidState(ownerFeet).isEmpty()) return null;
        BlockPos.MutableBlockPos cursor = ownerFeet.mutable();
        // Checks the 16 blocks above the feet block. If all of them hold fluid, the method returns
        // null and tick paths to the owner.
        for (int climbed = 0; climbed < 16; climbed++) {
            cursor.move(0, 1, 0);
            if (companion.level().getFluidState(cursor).isEmpty()) {
                return cursor.immutable();
            }
        }
        return null;
    }

    private void teleportNearOwner() {
        BlockPos ownerPos = owner.blockPosition();
        // Makes up to 12 random tries. dx and dz fall in -2..2 and dy+1 in 1..3, so each candidate
        // lies in a 5x5 area one to three blocks above the owner's block.
        for (int attempt = 0; attempt < 12; attempt++) {
            int dx = companion.getRandom().nextInt(5) - 2;
            int dy = companion.getRandom().nextInt(3);
            int dz = companion.getRandom().nextInt(5) - 2;
            BlockPos spot = ownerPos.offset(dx, dy + 1, dz);
            if (isSafe(spot)) {
                companion.teleportTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5);
                companion.getNavigation().stop();
                return;
            }
        }
        // Fallback: one block above the owner.
        Vec3 above = owner.position();
        // This fallback uses the owner's exact position rather than a block center, and it skips
        // isSafe.
        companion.teleportTo(above.x, above.y + 1.0, above.z);
        companion.getNavigation().stop();
    }

    private boolean isSafe(BlockPos pos) {
        // Both the spot and the block above it must be empty.
        if (!companion.level().isEmptyBlock(pos) || !companion.level().isEmptyBlock(pos.above())) {
            return false;
        }
        // Don't drop the companion onto fluid.
        if (!companion.level().getFluidState(pos.below()).isEmpty()) {
            return false;
        }
        PathType type = WalkNodeEvaluator.getPathTypeStatic(companion, pos);
        // Rejects spots whose walk path type is lava, fire or damaging.
        return type != PathType.LAVA && type != PathType.FIRE && type != PathType.DAMAGING;
    }
}
