// Stand-in for the host game's Entity: only what MitaVik calls.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean removed;
    private boolean shiftKeyDown;
    private @Nullable Component customName;
    private boolean customNameVisible;
    public int tickCount;
    protected final Random random = new Random();
    protected final SynchedEntityData entityData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public int getId() {
        return id;
    }

    /** The client gives its copy of an entity the server's id. */
    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public Random getRandom() {
        return random;
    }

    /**
     * Unlike the game, where the base tick moves nothing, this adds the whole motion to the
     * position with no collision and then zeroes it, so motion lasts one tick.
     */
    public void tick() {
        tickCount++;
        if (deltaMovement.x != 0 || deltaMovement.y != 0 || deltaMovement.z != 0) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            deltaMovement = new Vec3(0, 0, 0);
        }
    }

    // Position, box and movement

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double getEyeY() {
        return y + getBbHeight() * 0.85;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /**
     * Fixed false here, as is isInLava; the game checks the fluid around the entity.
     */
    public boolean isInWater() {
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /** Moves the entity, also into another level: it leaves the old level's list and joins the new one's. */
    public boolean teleportTo(ServerLevel destination, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean setCamera) {
        // The relatives set and setCamera are ignored here, so every coordinate is absolute, and
        // the result is always true; the game applies relative flags as offsets.
        if (destination != level) {
            level.removeEntity(this);
            level = destination;
            destination.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        return true;
    }

    // Life

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        if (!removed) {
            removed = true;
            level.removeEntity(this);
        }
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay is set here, unlike the game's version.
        ItemEntity item = new ItemEntity(level, x, y, z, stack.copy());
        level.addFreshEntity(item);
        return item;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    // Names

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    /** The line drawn under the name tag; none by default. */
    public @Nullable Component belowNameDisplay() {
        return null;
    }

    // Saving

    /** Writes position, UUID and the entity's own data; the host keeps the output to rebuild the entity. */
    public void saveWithoutId(ValueOutput output) {
        // The keys differ from the game's, which stores Pos and Rotation as lists and the UUID as
        // ints, and also saves motion and other state; saves from the two don't mix.
        output.putDouble("PosX", x);
        output.putDouble("PosY", y);
        output.putDouble("PosZ", z);
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putString("UUID", uuid.toString());
        addAdditionalSaveData(output);
    }

    /** Reads back what saveWithoutId wrote, into a fresh entity of the same type. */
    public void load(ValueInput input) {
        setPos(input.getDoubleOr("PosX", x), input.getDoubleOr("PosY", y), input.getDoubleOr("PosZ", z));
        yRot = input.getFloatOr("YRot", yRot);
        xRot = input.getFloatOr("XRot", xRot);
        input.getString("UUID").ifPresent(id -> uuid = UUID.fromString(id));
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
