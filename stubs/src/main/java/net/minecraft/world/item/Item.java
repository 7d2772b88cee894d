// Stand-in for the host game's Item: only what MitaVik calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    final int maxStackSize;
    final int maxDamage;
    final Set<TagKey<Item>> tags;
    final @Nullable TagKey<Block> mineable;
    final float toolSpeed;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.tags = Set.copyOf(properties.tags);
        this.mineable = properties.mineable;
        this.toolSpeed = properties.toolSpeed;
        this.components = Map.copyOf(properties.components);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return "item." + String.valueOf(BuiltInRegistries.ITEM.getKey(this)).replace(':', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public float getDestroySpeed(ItemStack stack, BlockState state) {
        // Speed comes from the single block tag set by tool(), not from a tool component on the
        // stack as in the game.
        return mineable != null && state.is(mineable) ? toolSpeed : 1.0F;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Likewise drops depend only on that tag, not on the game's tool component rules.
        return mineable != null && state.is(mineable);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        final Set<TagKey<Item>> tags = new HashSet<>();
        @Nullable TagKey<Block> mineable;
        float toolSpeed = 1.0F;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        /** Item tags the item belongs to (the stand-in keeps tag membership on the item). */
        @SafeVarargs
        public final Properties tags(TagKey<Item>... tags) {
            this.tags.addAll(List.of(tags));
            return this;
        }

        /** A mining tool: faster, and right for drops, on blocks in the given block tag. */
        public Properties tool(TagKey<Block> mineable, float speed) {
            this.mineable = mineable;
            this.toolSpeed = speed;
            return this;
        }
    }
}
