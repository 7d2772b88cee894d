// Stand-in for the host game's ItemModelResolver: only what MitaVik calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    public void update(ItemStackRenderState state, ItemStack stack) {
        state.stack = stack;
    }
}
