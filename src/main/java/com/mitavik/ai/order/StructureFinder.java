package com.mitavik.ai.order;

import com.mitavik.config.MitaVikConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jspecify.annotations.Nullable;

/**
 * Locates the nearest village or cave structure from the companion's current
 * position, via vanilla's own {@code ServerLevel.findNearestMapStructure}
 * rather than a hand-rolled block scan.
 */
public final class StructureFinder {

    private StructureFinder() {}

    /** Nearest village, or {@code null} if none is within the search radius. */
    public static @Nullable BlockPos findVillage(ServerLevel level, BlockPos origin) {
        return findNearest(level, StructureTags.VILLAGE, origin);
    }

    /** Nearest mineshaft, or {@code null} if none is within the search radius. */
    public static @Nullable BlockPos findCave(ServerLevel level, BlockPos origin) {
        // A "cave" search looks only for mineshafts.
        return findNearest(level, StructureTags.MINESHAFT, origin);
    }

    private static @Nullable BlockPos findNearest(
            ServerLevel level,
            TagKey<Structure> structureTag,
            BlockPos origin
    ) {
        // The radius is in chunks, not blocks.
        int radiusChunks = MitaVikConfig.STRUCTURE_SEARCH_RADIUS_CHUNKS.get();
        // Null when nothing is found within the radius.
        return level.findNearestMapStructure(structureTag, origin, radiusChunks, false);
    }
}
