package com.mitavik.ai.order;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * Resolves which container a player means. Deliberately lenient: if the aimed block is not a
 * container, the closest container within {@link #NEAR_HIT_RADIUS} of the aim is used, and
 * failing that the closest one within {@link #NEAR_PLAYER_RADIUS} of the player.
 */
public final class ContainerFinder {
    private static final double POINT_RANGE = 48.0D;
    private static final int NEAR_HIT_RADIUS = 4;
    private static final int NEAR_PLAYER_RADIUS = 8;

    private ContainerFinder() {}

    /** The container under (or near) the owner's crosshair or around the owner, or {@code null} if none is found. */
    public static @Nullable BlockPos pointedAt(ServerPlayer owner) {
        Level level = owner.level();
        HitResult hit = owner.pick(POINT_RANGE, 1.0F, false);
        // The false argument excludes fluids from the pick. A miss is not of type BLOCK, so the
        // type is checked as well as the class.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos aimed = blockHit.getBlockPos();
            // The aimed block itself is preferred over any neighbour.
            if (resolve(level, aimed) != null) return aimed;
            // Aimed just beside a container — borrow one close to the hit.
            BlockPos nearHit = nearestContainer(level, aimed, NEAR_HIT_RADIUS);
            if (nearHit != null) return nearHit;
        }
        // Otherwise: the closest container around the player.
        return nearestContainer(level, owner.blockPosition(), NEAR_PLAYER_RADIUS);
    }

    /** The nearest container block within a {@code radius} cube of {@code centre}, or {@code null}. */
    public static @Nullable BlockPos nearestContainer(Level level, BlockPos centre, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(
            centre.offset(-radius, -radius, -radius), centre.offset(radius, radius, radius))) {
            // The cheap block-entity test runs before resolve. Radius 8 scans 17³ = 4913
            // positions, and radius 4 scans 9³ = 729.
            if (!level.getBlockState(pos).hasBlockEntity() || resolve(level, pos) == null) continue;
            double distance = pos.distSqr(centre);
            // Strict less-than keeps the first position found among equally near ones, so
            // iteration order decides ties.
            if (distance < bestDistance) {
                bestDistance = distance;
                // betweenClosed hands out a reused mutable position, so the winner is copied with
                // immutable().
                best = pos.immutable();
            }
        }
        return best;
    }

    /** Resolves the {@link Container} backing {@code pos}, merging double chests. {@code null} if not one. */
    public static @Nullable Container resolve(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();
        if (block instanceof ChestBlock chestBlock) {
            // Passing true lets a chest resolve even when its lid is blocked. A double chest comes
            // back as one combined container.
            return ChestBlock.getContainer(chestBlock, state, level, pos, true);
        }
        if (state.hasBlockEntity() && level.getBlockEntity(pos) instanceof Container container) {
            return container;
        }
        return null;
    }
}
