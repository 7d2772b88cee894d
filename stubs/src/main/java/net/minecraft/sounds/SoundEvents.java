// Stand-in for the host game's SoundEvents: only what MitaVik calls.
package net.minecraft.sounds;

/**
 * These are plain records holding a string; the game registers each sound.
 */
public class SoundEvents {
    public static final SoundEvent ALLAY_AMBIENT_WITH_ITEM = new SoundEvent("entity.allay.ambient_with_item");
    public static final SoundEvent ALLAY_ITEM_GIVEN = new SoundEvent("entity.allay.item_given");
    public static final SoundEvent ALLAY_ITEM_TAKEN = new SoundEvent("entity.allay.item_taken");
    public static final SoundEvent PLAYER_BURP = new SoundEvent("entity.player.burp");
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
    public static final SoundEvent STONE_HIT = new SoundEvent("block.stone.hit");
}
