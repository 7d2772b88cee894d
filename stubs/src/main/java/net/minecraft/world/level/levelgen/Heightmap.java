// Stand-in for the host game's Heightmap: only what MitaVik calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE
    }
}
