package com.mitavik.awareness;

import com.mitavik.ai.chat.Situation;
import com.mitavik.entity.MitaVikEntity;

import net.minecraft.server.level.ServerPlayer;

/**
 * Alerts when the owner drops to a critically low health or food level so the companion
 * can voice concern. Each warning is edge-detected, so it fires once when the value
 * drops rather than on every check.
 */
public class OwnerHealthWatcher {

    /** Owner health at or below this value triggers a warning. */
    private static final float LOW_HEALTH_THRESHOLD = 6.0f;

    /** Food level at or below this value (out of 20) triggers a hunger warning. */
    private static final int STARVING_FOOD_LEVEL = 4;

    private final MitaVikEntity companion;
    private boolean wasLowHealth;
    private boolean wasStarving;

    public OwnerHealthWatcher(MitaVikEntity companion) {
        this.companion = companion;
    }

    public void check(ServerPlayer owner) {
        // Health warning: edge-detected so it fires once per dip, not every tick.
        boolean lowHealth = owner.getHealth() <= LOW_HEALTH_THRESHOLD && owner.isAlive();
        // A dead owner does not count as low even at health 0. That clears the flag, so a dip
        // after respawn warns again.
        if (lowHealth && !wasLowHealth) {
            // Health is truncated for the message, so 5.5 of 20 is reported as 5.
            companion.getChatManager().queueAwarenessMessage("low_health",
                    Situation.ownerHurt((int) owner.getHealth(), (int) owner.getMaxHealth()));
        }
        // Stored on every call, so climbing back above 6 re-arms the warning.
        wasLowHealth = lowHealth;

        // Hunger warning, shares the edge-detection pattern.
        boolean starving = owner.getFoodData().getFoodLevel() <= STARVING_FOOD_LEVEL;
        if (starving && !wasStarving) {
            companion.getChatManager().queueAwarenessMessage("low_health",
                    Situation.ownerStarving());
        }
        // Re-arms once the food level rises above 4.
        wasStarving = starving;
    }
}
