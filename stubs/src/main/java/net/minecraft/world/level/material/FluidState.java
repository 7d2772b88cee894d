// Stand-in for the host game's FluidState: only what MitaVik calls.
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
