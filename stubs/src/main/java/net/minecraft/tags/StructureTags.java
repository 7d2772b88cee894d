// Stand-in for the host game's StructureTags: only what MitaVik calls.
package net.minecraft.tags;

import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureTags {
    public static final TagKey<Structure> VILLAGE = TagKey.create("village");
    public static final TagKey<Structure> MINESHAFT = TagKey.create("mineshaft");
}
