// Stand-in for the host game's WalkNodeEvaluator: only what MitaVik calls.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

public class WalkNodeEvaluator {
    /** No terrain hazards are modelled: an empty block is open, anything else blocked. */
    public static PathType getPathTypeStatic(Mob mob, BlockPos pos) {
        return mob.level().isEmptyBlock(pos) ? PathType.OPEN : PathType.BLOCKED;
    }
}
