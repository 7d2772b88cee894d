// Stand-in for the host game's Relative: which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum Relative {
}
