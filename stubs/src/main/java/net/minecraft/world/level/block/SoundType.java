// Stand-in for the host game's SoundType: only what MitaVik calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public record SoundType(SoundEvent getHitSound) {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_HIT);
}
