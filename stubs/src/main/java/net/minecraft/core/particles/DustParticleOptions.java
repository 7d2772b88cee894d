// Stand-in for the host game's DustParticleOptions: only what MitaVik calls.
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
