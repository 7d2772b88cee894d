package com.mitavik.ai.goal;

import com.mitavik.entity.MitaVikEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Holds a downed companion still. It claims every goal flag, so while it runs
 * ({@link net.minecraft.world.entity.ai.goal.GoalSelector} only runs goals whose flags are free)
 * no other goal steers the companion.
 */
public class DownedGoal extends Goal {

    private final MitaVikEntity companion;

    public DownedGoal(MitaVikEntity companion) {
        this.companion = companion;
        // every flag: while down, no other goal gets to move, turn, jump or target.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        return this.companion.isDowned();
    }

    @Override
    public boolean canContinueToUse() {
        return this.companion.isDowned();
    }

    @Override
    public void start() {
        this.freeze();
    }

    @Override
    public void tick() {
        // Every tick, not just on start, so nothing gets it moving meanwhile.
        this.freeze();
    }

    private void freeze() {
        this.companion.getNavigation().stop();
        // Dropping the target keeps a downed companion from staying locked on a foe.
        this.companion.setTarget(null);
        // Vertical speed is kept, so a downed companion still falls.
        this.companion.setDeltaMovement(0.0, this.companion.getDeltaMovement().y, 0.0);
        // Sets the wanted position to where it stands, at speed 0, so the move control stops
        // pushing toward an earlier destination.
        this.companion.getMoveControl()
                .setWantedPosition(this.companion.getX(), this.companion.getY(), this.companion.getZ(), 0.0);
    }
}
