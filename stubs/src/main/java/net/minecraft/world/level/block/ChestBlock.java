// Stand-in for the host game's ChestBlock: only what MitaVik calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A single chest; the stand-in never merges neighbours into a double chest. */
public class ChestBlock extends Block {
    @SafeVarargs
    public ChestBlock(String id, float hardness, TagKey<Block>... tags) {
        super(id, hardness, false, tags);
    }

    @Override
    public boolean hasBlockEntity() {
        return true;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    public static @Nullable Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos,
            boolean ignoreBlocked) {
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest ? chest : null;
    }
}
