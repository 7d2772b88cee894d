// Stand-in for the host game's SoundEvent: only what MitaVik calls.
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
