// Stand-in for the host game's InteractionHand: only what MitaVik calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
