package com.mitavik.awareness;

import com.mitavik.companion.CompanionResolver;
import com.mitavik.entity.MitaVikEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Aggregates the passive "notice what is happening around the player" watchers into one
 * call.
 */
public class AwarenessSystem {

    private final MitaVikEntity companion;
    private final WeatherWatcher weatherWatcher;
    private final ThreatDetector threatDetector;
    private final OwnerHealthWatcher healthWatcher;
    private final CuriosityWatcher curiosityWatcher;

    public AwarenessSystem(MitaVikEntity companion) {
        this.companion = companion;
        this.weatherWatcher = new WeatherWatcher(companion);
        this.threatDetector = new ThreatDetector(companion);
        this.healthWatcher = new OwnerHealthWatcher(companion);
        this.curiosityWatcher = new CuriosityWatcher(companion);
    }

    /** Dispatches to every watcher in turn while the owner is in the same level. */
    public void tick(ServerLevel level) {
        // The watchers only run while the owner is in this level, so their remembered state stays
        // frozen meanwhile. A weather change that happened while the owner was elsewhere is
        // reported when they return.
        ServerPlayer owner = companion.getOwnerPlayer();
        if (owner == null || owner.level() != level) return;
        // Only the player's active companion should observe and comment
        if (CompanionResolver.getActive(owner) != companion) return;

        // Each watcher keeps its own state and queues messages independently. This order only
        // decides the queue order within one tick.
        weatherWatcher.check(level);
        threatDetector.check(owner);
        healthWatcher.check(owner);
        curiosityWatcher.check(owner);
    }
}
