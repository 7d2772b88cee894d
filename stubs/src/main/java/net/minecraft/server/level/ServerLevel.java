// Stand-in for the host game's ServerLevel: only what MitaVik calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    /** Structures the host placed: position -> kind. */
    private final Map<BlockPos, TagKey<Structure>> structures = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.levels.put(dimension, this);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** One tick: the clocks advance, then every entity ticks (over a copy of the list). */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entities.contains(entity)) entity.tick();
        }
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Only records the particle and returns count; position, spread and speed are ignored. The
        // game sends it to nearby players and returns how many it was sent to.
        particles.add(particle);
        return count;
    }

    public void placeStructure(TagKey<Structure> kind, BlockPos pos) {
        structures.put(pos.immutable(), kind);
    }

    /** The nearest placed structure of this kind within {@code radiusChunks} chunks, or null. */
    public @Nullable BlockPos findNearestMapStructure(TagKey<Structure> kind, BlockPos origin, int radiusChunks,
            boolean skipKnownStructures) {
        // skipKnownStructures is ignored; the game skips structures that were already found when
        // it is true.
        ChunkPos here = ChunkPos.containing(origin);
        BlockPos best = null;
        for (Map.Entry<BlockPos, TagKey<Structure>> entry : structures.entrySet()) {
            BlockPos pos = entry.getKey();
            ChunkPos chunk = ChunkPos.containing(pos);
            if (!entry.getValue().equals(kind) || Math.abs(chunk.x() - here.x()) > radiusChunks
                    || Math.abs(chunk.z() - here.z()) > radiusChunks) continue;
            if (best == null || horizontalDistSqr(pos, origin) < horizontalDistSqr(best, origin)) best = pos;
        }
        return best;
    }

    private static double horizontalDistSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX(), dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }
}
