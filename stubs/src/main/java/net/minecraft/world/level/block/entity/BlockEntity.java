// Stand-in for the host game's BlockEntity: only what MitaVik calls.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
