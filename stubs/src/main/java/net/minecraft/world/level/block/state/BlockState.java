// Stand-in for the host game's BlockState: only what MitaVik calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;

/** One state per block: the stand-in keeps no block properties. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public boolean is(TagKey<Block> tag) { return block.tags.contains(tag); }
    public boolean isAir() { return block == Blocks.AIR; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.hardness; }
    public boolean requiresCorrectToolForDrops() { return block.requiresTool; }
    public boolean hasBlockEntity() { return block.hasBlockEntity(); }
    public boolean isSolidRender() { return block.solid; }
    public int getLightEmission() { return block.lightEmission; }
    public FluidState getFluidState() { return block.fluid; }
    /**
     * Every block sounds like stone here, where the game gives each block its own sound type.
     */
    public SoundType getSoundType(Level level, BlockPos pos, Entity entity) { return SoundType.STONE; }

    @Override
    public String toString() {
        return block.id;
    }
}
