/*
 * In STAY mode, walks the companion back toward its stay anchor whenever its block position is
 * more than 6 blocks from it, reissuing the path every 20 ticks. Because canUse and
 * canContinueToUse share one test, the goal ends as soon as the companion is back inside the
 * radius. At that point stop halts navigation, leaving the companion near the leash edge rather
 * than on the anchor.
 */
package com.mitavik.ai.goal;

import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * When the companion is in {@link CompanionMode#STAY}, walk it back to its assigned
 * stay anchor whenever it has wandered too far. This goal is inactive in other modes.
 */
public class StayNearAnchorGoal extends Goal {
    private static final double LEASH_RADIUS = 6.0;

    private final MitaVikEntity companion;
    private int repathCooldown;

    public StayNearAnchorGoal(MitaVikEntity companion) {
        this.companion = companion;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return companion.getMode() == CompanionMode.STAY && isOutsideLeash();
    }

    @Override
    public boolean canContinueToUse() {
        return companion.getMode() == CompanionMode.STAY && isOutsideLeash();
    }

    private boolean isOutsideLeash() {
        BlockPos anchor = companion.getStayAnchor();
        // Squared distances are compared against 36: a companion 6 blocks away along one axis is
        // inside, while one 7 blocks away (49) is outside.
        return companion.blockPosition().distSqr(anchor) > LEASH_RADIUS * LEASH_RADIUS;
    }

    @Override
    public void start() {
        repathCooldown = 0;
    }

    @Override
    public void stop() {
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        // Starting from zero, the first tick paths immediately.
        if (--repathCooldown > 0) return;
        repathCooldown = 20;

        BlockPos anchor = companion.getStayAnchor();
        companion.getNavigation().moveTo(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5, 1.0);
    }
}
