// Stand-in for the host game's Structure: only what MitaVik calls.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
