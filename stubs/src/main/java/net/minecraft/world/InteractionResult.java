// Stand-in for the host game's InteractionResult: only what MitaVik calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS;
}
