// Stand-in for the host game's SoundSource: only what MitaVik calls.
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL
}
