package com.mitavik.companion;

import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.jspecify.annotations.Nullable;

/**
 * Finds a player's companions across all loaded dimensions.
 *
 * <p>Every lookup queries the world instead of caching an answer.
 */
public final class CompanionResolver {
    private CompanionResolver() {
    }

    /**
     * Every companion this player owns, alive and loaded, across every dimension.
     *
     * @param player the owning player
     * @return the owned companions, the active one first, then nearest first
     */
    public static List<MitaVikEntity> getCompanions(ServerPlayer player) {
        // Without a server there is nothing to search, so the list is empty.
        var server = player.level().getServer();
        if (server == null) {
            return List.of();
        }

        var owner = player.getUUID();
        var found = new ArrayList<MitaVikEntity>();
        for (var level : server.getAllLevels()) {
            level.getEntities(
                    EntityTypeTest.forClass(MitaVikEntity.class),
                    companion -> companion.isAlive() && owner.equals(companion.getOwnerUUID()),
                    found
            );
        }

        // false sorts before true, so companions flagged active come first. Within each group they
        // are ordered by squared distance, which puts companions in other dimensions
        // (Double.MAX_VALUE) last.
        found.sort(Comparator
                .comparing((MitaVikEntity companion) -> !companion.isActiveCompanion())
                .thenComparing(companion -> distanceToSqr(player, companion)));
        return found;
    }

    /**
     * The companion commands reach when they are not addressed by name. The first companion in
     * {@link #getCompanions} order is marked active and all others inactive.
     *
     * @param player the owning player
     * @return the active companion, or {@code null} if the player owns none
     */
    public static @Nullable MitaVikEntity getActive(ServerPlayer player) {
        var companions = getCompanions(player);
        if (companions.isEmpty()) {
            return null;
        }

        // Besides returning the first companion, this rewrites every flag so exactly one is
        // active. If several were flagged, the nearest of them wins.
        var active = companions.getFirst();
        for (var companion : companions) {
            companion.setActiveCompanion(companion == active);
        }
        return active;
    }

    /**
     * Makes {@code target} the one untargeted commands reach, demoting the others.
     *
     * @param player the owning player
     * @param target the companion to promote
     */
    public static void setActive(ServerPlayer player, MitaVikEntity target) {
        for (var companion : getCompanions(player)) {
            companion.setActiveCompanion(companion == target);
        }
        // Flags the target even when it isn't among the companions just found.
        target.setActiveCompanion(true);
    }

    /**
     * The owned companion this name addresses, if any.
     *
     * <p>Exact matches outrank prefix ones. A prefix that matches several companions is no match at
     * all, so a command never goes to the wrong companion.
     *
     * @param player the owning player
     * @param name   what the player typed
     * @return the named companion, or {@code null} if the name is absent or ambiguous
     */
    public static @Nullable MitaVikEntity findByName(ServerPlayer player, String name) {
        var wanted = name.trim().toLowerCase();
        if (wanted.isEmpty()) {
            return null;
        }

        var companions = getCompanions(player);
        for (var companion : companions) {
            // Exact matches are checked over the whole list before any prefix match is considered.
            if (companion.getCompanionName().toLowerCase().equals(wanted)) {
                return companion;
            }
        }

        MitaVikEntity prefixMatch = null;
        for (var companion : companions) {
            if (companion.getCompanionName().toLowerCase().startsWith(wanted)) {
                // A second prefix hit makes the name ambiguous. For example, "al" with both "Alba"
                // and "Alice" returns null.
                if (prefixMatch != null) {
                    return null;
                }
                prefixMatch = companion;
            }
        }

        return prefixMatch;
    }

    /**
     * Whether any owned companion other than {@code except} already answers to {@code name}.
     *
     * @param player the owning player
     * @param name   the proposed name
     * @param except a companion that may keep its own name
     * @return {@code true} if another owned companion already uses the name
     */
    public static boolean isNameTaken(ServerPlayer player, String name, MitaVikEntity except) {
        var wanted = name.trim().toLowerCase();
        for (var companion : getCompanions(player)) {
            // Identity comparison, so renaming a companion to its own current name doesn't count
            // as taken.
            if (companion != except && companion.getCompanionName().toLowerCase().equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Squared distance to a companion, or {@link Double#MAX_VALUE} if it is in another dimension.
     *
     * @param player    the origin
     * @param companion the companion
     * @return the squared block distance, or {@link Double#MAX_VALUE} across dimensions
     */
    public static double distanceToSqr(ServerPlayer player, MitaVikEntity companion) {
        // Different level objects mean different dimensions, where distance has no meaning.
        if (companion.level() != player.level()) {
            return Double.MAX_VALUE;
        }

        return player.distanceToSqr(companion);
    }

    /**
     * Block distance to a companion, or {@code null} if it is in another dimension.
     *
     * @param player    the origin
     * @param companion the companion
     * @return the block distance, or {@code null} across dimensions
     */
    public static @Nullable Integer blockDistance(ServerPlayer player, MitaVikEntity companion) {
        if (companion.level() != player.level()) {
            return null;
        }

        // The cast truncates, so 3.9 blocks reports 3.
        return (int) Math.sqrt(player.distanceToSqr(companion));
    }

    /**
     * The entity's dimension as a plain id ({@code "overworld"}, {@code "the_nether"}, …).
     *
     * @param entity any entity
     * @return the dimension path
     */
    public static String dimensionName(Entity entity) {
        // Only the path is returned and the namespace is dropped.
        return entity.level().dimension().identifier().getPath();
    }
}
