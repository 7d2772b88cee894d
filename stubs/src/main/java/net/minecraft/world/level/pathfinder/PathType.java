// Stand-in for the host game's PathType: only what MitaVik calls.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    OPEN, BLOCKED, WATER, WATER_BORDER, LAVA, FIRE, DAMAGING
}
