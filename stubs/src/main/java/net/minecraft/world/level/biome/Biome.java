// Stand-in for the host game's Biome: only what MitaVik calls.
package net.minecraft.world.level.biome;

public class Biome {
}
