// Stand-in for the host game's BlockTags: only what MitaVik calls.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public class BlockTags {
    /**
     * Keys here hold only a path, with no registry or namespace.
     */
    public static final TagKey<Block> LOGS = TagKey.create("logs");
    public static final TagKey<Block> LEAVES = TagKey.create("leaves");
    public static final TagKey<Block> MINEABLE_WITH_AXE = TagKey.create("mineable/axe");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = TagKey.create("mineable/pickaxe");
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = TagKey.create("mineable/shovel");
}
