package com.mitavik.awareness;

import com.mitavik.ai.chat.ResponseDelay;
import com.mitavik.ai.chat.Situation;
import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.util.random.RandomGenerator;

import net.minecraft.server.level.ServerPlayer;

/**
 * The opposite of {@link ThreatDetector}: instead of reporting dangers, the companion
 * occasionally volunteers a remark on a random curiosity theme.
 *
 * <p>The feature can be switched off in the config. The interval between curiosity
 * prompts is drawn at random from a configured window so it never fires on a clock.</p>
 */
public class CuriosityWatcher {

    /**
     * 20 ticks per second, so 1200 ticks per minute.
     */
    private static final long TICKS_PER_MINUTE = 20L * 60L;

    private static final RandomGenerator RANDOM = RandomGenerator.getDefault();

    private final MitaVikEntity companion;
    /** Companion tick at which the next curiosity prompt is allowed to fire. */
    private long nextFireAtTick = -1L;

    public CuriosityWatcher(MitaVikEntity companion) {
        this.companion = companion;
    }

    public void check(ServerPlayer owner) {
        if (!MitaVikConfig.CURIOSITY_ENABLED.get()) return;
        // Stay quiet while carrying out an order
        if (companion.getOrder() != CompanionOrder.NONE) return;

        // Lazily initialise the schedule on the first check
        if (nextFireAtTick < 0L) {
            // The first eligible check only schedules. Nothing is said until one full random
            // interval has passed.
            nextFireAtTick = companion.tickCount + randomIntervalTicks();
            return;
        }
        // The order check above returns before this point, so the schedule never advances while an
        // order runs. A deadline that passed while busy fires on the first idle check.
        if (companion.tickCount < nextFireAtTick) return;

        // Pick a random theme and queue it
        Situation.CuriosityTheme[] themes = Situation.CuriosityTheme.values();
        // Every theme has an equal chance, and repeats are allowed.
        Situation.CuriosityTheme theme = themes[RANDOM.nextInt(themes.length)];
        companion.getChatManager().queueCuriosity(Situation.curiosityPrompt(theme));

        // Schedule the next prompt: re-randomise so we never fire on a predictable cadence
        nextFireAtTick = companion.tickCount + randomIntervalTicks();
    }

    private static long randomIntervalTicks() {
        long minutes = ResponseDelay.draw(MitaVikConfig.CURIOSITY_INTERVAL_MIN_MINUTES.get(), MitaVikConfig.CURIOSITY_INTERVAL_MAX_MINUTES.get(), RANDOM);
        // For example, a draw of 3 minutes gives 3 * 1200 = 3600 companion ticks.
        return minutes * TICKS_PER_MINUTE;
    }
}
