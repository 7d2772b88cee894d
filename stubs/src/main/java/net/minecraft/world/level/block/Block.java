// Stand-in for the host game's Block: only what MitaVik calls.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/** A block kind: hardness (negative = unbreakable), tool need, tags and what it drops. */
public class Block implements ItemLike {
    public final String id;
    public final float hardness;
    public final boolean requiresTool;
    public final Set<TagKey<Block>> tags;
    public int lightEmission;
    public boolean solid = true;
    public FluidState fluid = FluidState.EMPTY;
    /** What breaking it yields; null drops nothing. Defaults to the block's own item. */
    public @Nullable Supplier<ItemLike> drop = () -> this;
    private final BlockState defaultState = new BlockState(this);
    private @Nullable Item item;

    @SafeVarargs
    public Block(String id, float hardness, boolean requiresTool, TagKey<Block>... tags) {
        this.id = id;
        this.hardness = hardness;
        this.requiresTool = requiresTool;
        this.tags = Set.of(tags);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public Item asItem() {
        if (item == null) {
            item = new BlockItem(this, new Item.Properties());
            BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(id), item);
        }
        return item;
    }

    public boolean hasBlockEntity() {
        return false;
    }

    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /**
     * Gives at most one item and uses no loot table, so enchantments, the breaker and chance play
     * no part, unlike the game's drops.
     */
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos,
            @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        Supplier<ItemLike> drop = state.getBlock().drop;
        if (drop == null || (state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state))) {
            return List.of();
        }
        return List.of(new ItemStack(drop.get(), 1));
    }

    /** Drops a stack as an item entity at the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The stack lands exactly at the centre, where the game adds a small random offset and
        // checks the block-drop game rule.
        if (stack.isEmpty() || level.isClientSide()) return;
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
