// Stand-in for the host game's ParticleOptions: only what MitaVik calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
