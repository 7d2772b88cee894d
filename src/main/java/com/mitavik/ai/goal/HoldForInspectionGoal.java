/*
 * Holds the companion still while isPanelOpen is true. It claims the MOVE flag and stops
 * navigation on start and again on every tick, so any path that gets set during that time is
 * cancelled.
 */
package com.mitavik.ai.goal;

import com.mitavik.entity.MitaVikEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Keeps the companion in place while its panel is open.
 */
public class HoldForInspectionGoal extends Goal {

    private final MitaVikEntity companion;

    public HoldForInspectionGoal(MitaVikEntity companion) {
        this.companion = companion;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return companion.isPanelOpen();
    }

    @Override
    public boolean canContinueToUse() {
        return companion.isPanelOpen();
    }

    @Override
    public void start() {
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        companion.getNavigation().stop();
    }
}
