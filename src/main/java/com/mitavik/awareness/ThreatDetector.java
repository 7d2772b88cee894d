package com.mitavik.awareness;

import com.mitavik.ai.chat.Situation;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Looks for hostile mobs near the player and warns about the most dangerous one so the
 * player is aware without being spammed. No warnings are given while the companion is in
 * {@link com.mitavik.entity.CompanionMode#PASSIVE}.
 *
 * <p>Two important details:
 * <ul>
 *   <li>The warning fires once per mob <em>type</em> per cooldown window, so a horde
 *       of zombies does not produce repeated "zombie! zombie! zombie!" text.</li>
 *   <li>Creepers and the warden are urgent: they use a shorter cooldown and their own
 *       message category.</li>
 * </ul>
 */
public class ThreatDetector {

    /** Per-mob-type cooldown after a warning fires, so the same threat is not nagged for. */
    private static final long PER_TYPE_COOLDOWN_MS = 90_000L;

    /** Shorter cooldown for urgent creeper / warden warnings. */
    private static final long URGENT_TYPE_COOLDOWN_MS = 45_000L;

    private final MitaVikEntity companion;
    /**
     * Keyed by the entity type's description id, so every mob of one type shares one cooldown.
     * Values are wall-clock milliseconds of the last warning.
     */
    private final Map<String, Long> lastWarned = new HashMap<>();

    public ThreatDetector(MitaVikEntity companion) {
        this.companion = companion;
    }

    public void check(ServerPlayer owner) {
        // A passive companion does not warn about hostiles
        if (companion.getMode() == CompanionMode.PASSIVE) return;

        int range = MitaVikConfig.THREAT_DETECTION_RANGE.get();
        // inflate grows every side by range, giving a box rather than a sphere around the owner.
        AABB scanBox = owner.getBoundingBox().inflate(range);
        // Only count living, line-of-sight monsters: warning about a mob the player
        // cannot see (behind a wall, on the other side of a chasm) does not help them
        List<Monster> monsters = companion.level().getEntitiesOfClass(Monster.class, scanBox, monster -> monster.isAlive() && owner.hasLineOfSight(monster));

        // An empty scan ends here. The ranking below negates the squared distance, so max picks
        // the nearest of equally ranked mobs.
        if (monsters.isEmpty()) return;

        // Pick the most dangerous nearby mob by rank, the closest one on ties
        Monster threat = monsters.stream().max(Comparator.comparingInt(ThreatDetector::dangerRank).thenComparing(monster -> -owner.distanceToSqr(monster))).orElse(null);

        if (threat == null) return;

        boolean urgent = threat instanceof Creeper || threat instanceof Warden;
        String typeKey = threat.getType().getDescriptionId();
        // Cooldowns use wall-clock time, not game ticks, so they run independent of the tick rate.
        long now = System.currentTimeMillis();
        long cooldown = urgent ? URGENT_TYPE_COOLDOWN_MS : PER_TYPE_COOLDOWN_MS;

        Long previous = lastWarned.get(typeKey);
        // For example, a creeper warned about at time t and seen again 30 s later stays silent
        // (30000 < 45000); from 45 s on it warns again.
        if (previous != null && now - previous < cooldown) return;

        // Only the chosen threat's type is stamped. Lower-ranked types in view are not, so they
        // can still be warned about once the top threat is gone.
        lastWarned.put(typeKey, now);

        // Truncated to whole blocks; for example, a squared distance of 50 is reported as 7.
        int distance = (int) Math.sqrt(owner.distanceToSqr(threat));
        String category = urgent ? "threat_creeper" : "threat_generic";
        companion.getChatManager().queueAwarenessMessage(category, Situation.threatNearby(threat.getName().getString(), distance));
    }

    /** Higher = more dangerous: warden, creeper, enderman, skeleton, then everything else. */
    private static int dangerRank(@Nullable Monster monster) {
        // A null or unlisted monster falls through to rank 0.
        if (monster instanceof Warden) return 4;
        if (monster instanceof Creeper) return 3;
        if (monster instanceof EnderMan) return 2;
        if (monster instanceof AbstractSkeleton) return 1;
        return 0;
    }
}
