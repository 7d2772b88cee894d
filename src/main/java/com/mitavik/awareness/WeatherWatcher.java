package com.mitavik.awareness;

import com.mitavik.ai.chat.Situation;
import com.mitavik.entity.MitaVikEntity;

import net.minecraft.server.level.ServerLevel;

/**
 * Detects rain (and thunder) starting and rain stopping and queues a chat reaction.
 *
 * <p>The watcher takes a snapshot on first call so it does not fire immediately when
 * the player joins, the companion should be quiet during normal gameplay and only
 * speak when conditions <em>change</em>.</p>
 */
public class WeatherWatcher {

    private final MitaVikEntity companion;
    private boolean wasRaining;
    private boolean wasThundering;
    /**
     * Stays false until the first check, which only records state.
     */
    private boolean initialised;

    public WeatherWatcher(MitaVikEntity companion) {
        this.companion = companion;
    }

    public void check(ServerLevel level) {
        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();

        // Skip the very first observation: it captures the world state without commenting
        if (!initialised) {
            initialised = true;
            wasRaining = raining;
            wasThundering = thundering;
            return;
        }

        // Thunder starting wins over plain rain in the priority order, because thunder
        // is also a kind of rain.
        if (thundering && !wasThundering) {
            // When rain and thunder begin together, only the thunder message is queued.
            companion.getChatManager().queueAwarenessMessage("weather", Situation.thunderStarted());
        } else if (raining && !wasRaining && !thundering) {
            // Rain that starts while thunder is already on says nothing, since thunder implies
            // rain.
            companion.getChatManager().queueAwarenessMessage("weather", Situation.rainStarted());
        } else if (!raining && wasRaining) {
            // Rain stopping is reported whatever the thunder state. Thunder ending while rain
            // continues says nothing.
            companion.getChatManager().queueAwarenessMessage("weather", Situation.rainStopped());
        }

        // Updated on every call, including calls that queued nothing.
        wasRaining = raining;
        wasThundering = thundering;
    }
}
