// Stand-in for the host game's HitResult: only what MitaVik calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        BLOCK, ENTITY
    }
}
