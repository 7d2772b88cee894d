// Stand-in for the host game's Level: only what MitaVik calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * A level: blocks in a map (air elsewhere), block entities, entities in a list, and the weather,
 * time, sky light and biome the host sets.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    /** Surface height of an empty column. */
    public static final int MIN_Y = -64;

    public final List<Entity> entities = new ArrayList<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private boolean raining;
    private boolean thundering;
    protected long gameTime;
    protected long dayTime;
    private int skyLight = 15;
    private Holder<Biome> biome = biomeHolder("plains");

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    private static Holder<Biome> biomeHolder(String path) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path)), new Biome());
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public @Nullable MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }

    // ---- host-set conditions ----

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public long getGameTime() { return gameTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /** The overworld's day clock (this level's when no server is around). */
    public long getOverworldClockTime() {
        MinecraftServer server = getServer();
        Level overworld = server == null ? null : server.overworld();
        return overworld == null ? dayTime : overworld.dayTime;
    }

    /** Sky light the host sets (15 by day, lower at night); 0 under any block. */
    public void setSkyLight(int skyLight) { this.skyLight = skyLight; }

    /**
     * Block light is ignored, so a torch adds nothing here; the game takes the brighter of block
     * and sky light from its light engine.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return pos.getY() < getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) ? 0 : skyLight;
    }

    /** Sets the level's one biome by its path, e.g. "forest". */
    public void setBiome(String path) { this.biome = biomeHolder(path); }
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    // ---- blocks ----

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags are ignored and the result is always true; the game returns false when nothing
     * changed or the position is outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(key, state);
        if (blockEntity == null) blockEntities.remove(key);
        else blockEntities.put(key, blockEntity);
        return true;
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public boolean mayInteract(Entity entity, BlockPos pos) { return true; }
    /**
     * Does nothing here; the game shows or sends the cracking stage.
     */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int stage) { }

    /** Sets air; with {@code drop}, the drops (as if broken by hand) fall as item entities. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) {
            for (ItemStack stack : Block.getDrops(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY)) {
                Block.popResource(this, pos, stack);
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** One above the highest non-air block of the column; MIN_Y when the column is empty. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int height = MIN_Y;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) height = Math.max(height, pos.getY() + 1);
        }
        return height;
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always true, even for an entity already listed; the server returns false for an entity
        // whose UUID is already loaded.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public @Nullable Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id) return entity;
        }
        return null;
    }

    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate,
            List<? super T> out) {
        for (Entity entity : List.copyOf(entities)) {
            T cast = test.tryCast(entity);
            if (cast != null && predicate.test(cast)) out.add(cast);
        }
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && predicate.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    // ---- effects: nothing is shown; particles are kept ----

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
    }

    /** Particles shown (client) or sent to the players (server), kept so a host can read them. */
    public final List<ParticleOptions> particles = new ArrayList<>();

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle);
    }
}
