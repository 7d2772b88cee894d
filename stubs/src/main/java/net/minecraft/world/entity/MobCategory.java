// Stand-in for the host game's MobCategory: only what MitaVik calls.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE
}
