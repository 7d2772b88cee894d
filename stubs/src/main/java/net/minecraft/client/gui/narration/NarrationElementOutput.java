// Stand-in for the host game's NarrationElementOutput: only what MitaVik calls.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
