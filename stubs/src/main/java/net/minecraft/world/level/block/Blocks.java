// Stand-in for the host game's Blocks: only what MitaVik calls.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public class Blocks {
    public static final Block AIR = new Block("air", 0.0F, false);
    public static final Block STONE = new Block("stone", 1.5F, true, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block COBBLESTONE = new Block("cobblestone", 2.0F, true, BlockTags.MINEABLE_WITH_PICKAXE);
    public static final Block DIRT = new Block("dirt", 0.5F, false, BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6F, false, BlockTags.MINEABLE_WITH_SHOVEL);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, false);
    public static final Block OAK_LOG = new Block("oak_log", 2.0F, false, BlockTags.LOGS, BlockTags.MINEABLE_WITH_AXE);
    public static final Block OAK_LEAVES = new Block("oak_leaves", 0.2F, false, BlockTags.LEAVES);
    public static final Block CHEST = new ChestBlock("chest", 2.5F, BlockTags.MINEABLE_WITH_AXE);
    public static final Block TORCH = new Block("torch", 0.0F, false);

    static {
        AIR.drop = null;
        AIR.solid = false;
        STONE.drop = () -> COBBLESTONE;
        GRASS_BLOCK.drop = () -> DIRT;
        // Leaves drop nothing here, where the game's oak leaves sometimes drop saplings, sticks or
        // apples.
        OAK_LEAVES.drop = null;
        OAK_LEAVES.solid = false;
        CHEST.solid = false;
        TORCH.lightEmission = 14;
        TORCH.solid = false;
    }
}
