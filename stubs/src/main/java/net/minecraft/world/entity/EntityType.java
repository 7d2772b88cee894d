// Stand-in for the host game's EntityType: only what MitaVik calls.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", "Player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", "Item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Monster> ZOMBIE = vanilla("zombie", "Zombie", Monster::new, 0.6F, 1.95F);
    public static final EntityType<Creeper> CREEPER = vanilla("creeper", "Creeper", Creeper::new, 0.6F, 1.7F);
    public static final EntityType<AbstractSkeleton> SKELETON = vanilla("skeleton", "Skeleton", AbstractSkeleton::new, 0.6F, 1.99F);
    public static final EntityType<EnderMan> ENDERMAN = vanilla("enderman", "Enderman", EnderMan::new, 0.6F, 2.9F);

    private final @Nullable EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final String descriptionId;
    private final @Nullable String displayName;

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height,
            String descriptionId, @Nullable String displayName) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.descriptionId = descriptionId;
        this.displayName = displayName;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, String name, @Nullable EntityFactory<T> factory,
            float width, float height) {
        return new EntityType<>(factory, width, height, "entity.minecraft." + id, name);
    }

    public @Nullable T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription() {
        // Vanilla types here give a literal English name, where the game always gives a
        // translatable one.
        return displayName != null ? Component.literal(displayName) : Component.translatable(descriptionId);
    }

    public Holder<EntityType<?>> builtInRegistryHolder() {
        // A new direct holder, not the registered reference the game returns.
        return Holder.direct(this);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
            private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here; the game's builder stores it on the type.
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            String id = "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath();
            return new EntityType<>(factory, width, height, id, null);
        }
    }
}
