// Stand-in for the host game's ItemStackRenderState: only what MitaVik calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

/** The item a hand layer would draw. */
public class ItemStackRenderState {
    public ItemStack stack = ItemStack.EMPTY;

    public void clear() {
        stack = ItemStack.EMPTY;
    }
}
