// Stand-in for the host game's HumanoidArm: only what MitaVik calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    RIGHT
}
