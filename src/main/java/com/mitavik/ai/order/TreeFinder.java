package com.mitavik.ai.order;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * Finds the tree a player means and the logs that make it up. A tree is every log connected to
 * the starting one, diagonals included (branches often touch only by an edge or a corner),
 * bounded by {@link #MAX_LOGS} and a horizontal {@link #MAX_SPREAD} so a row of touching trees
 * or a log cabin is not taken whole.
 */
public final class TreeFinder {
    private static final double POINT_RANGE = 48.0D;
    /** Aiming at leaves or beside the trunk still counts: the closest log this near the hit is used. */
    private static final int NEAR_HIT_RADIUS = 3;
    /** Most logs one chop order plans; large jungle and dark oak trees stay below it. */
    public static final int MAX_LOGS = 256;
    /** Furthest a log may lie from the starting log on X or Z. */
    public static final int MAX_SPREAD = 8;

    private TreeFinder() {}

    /** The log under (or near) the owner's crosshair, or {@code null} if none is aimed at. */
    public static @Nullable BlockPos pointedAt(ServerPlayer owner) {
        Level level = owner.level();
        HitResult hit = owner.pick(POINT_RANGE, 1.0F, false);
        // A miss is not of type BLOCK, so the type is checked as well as the class.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) return null;
        BlockPos aimed = blockHit.getBlockPos();
        if (isLog(level, aimed)) return aimed;
        // Aimed at the canopy or the ground next to the trunk — borrow the closest log.
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(
            aimed.offset(-NEAR_HIT_RADIUS, -NEAR_HIT_RADIUS, -NEAR_HIT_RADIUS),
            aimed.offset(NEAR_HIT_RADIUS, NEAR_HIT_RADIUS, NEAR_HIT_RADIUS))) {
            if (!isLog(level, pos)) continue;
            double distance = pos.distSqr(aimed);
            if (distance < bestDistance) {
                bestDistance = distance;
                // betweenClosed may hand out a reused mutable position.
                best = pos.immutable();
            }
        }
        return best;
    }

    /**
     * The logs of the tree containing {@code start}, in felling order: top layer first, so no
     * trunk is left hanging under a standing crown; within a layer, nearest to the start's column
     * first. Empty if {@code start} is not a log.
     */
    public static List<BlockPos> collectTree(Level level, BlockPos start) {
        List<BlockPos> logs = new ArrayList<>();
        if (!isLog(level, start)) return logs;
        BlockPos origin = start.immutable();
        Set<BlockPos> seen = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        seen.add(origin);
        queue.add(origin);
        // Breadth-first, so the cap keeps the logs closest to the start.
        while (!queue.isEmpty() && logs.size() < MAX_LOGS) {
            BlockPos pos = queue.poll();
            logs.add(pos);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = pos.offset(dx, dy, dz);
                        if (Math.abs(next.getX() - origin.getX()) > MAX_SPREAD
                            || Math.abs(next.getZ() - origin.getZ()) > MAX_SPREAD) continue;
                        if (seen.add(next) && isLog(level, next)) queue.add(next);
                    }
                }
            }
        }
        logs.sort(Comparator.comparingInt((BlockPos pos) -> -pos.getY())
            .thenComparingInt(pos -> columnDistance(origin, pos)));
        return logs;
    }

    /** How many logs {@link #collectTree} would plan for the tree at {@code start}. */
    public static int countLogs(Level level, BlockPos start) {
        return collectTree(level, start).size();
    }

    /** Whether the block at {@code pos} is any kind of log or wood. */
    public static boolean isLog(Level level, BlockPos pos) {
        return level.getBlockState(pos).is(BlockTags.LOGS);
    }

    private static int columnDistance(BlockPos origin, BlockPos pos) {
        int dx = pos.getX() - origin.getX();
        int dz = pos.getZ() - origin.getZ();
        return dx * dx + dz * dz;
    }
}
