// Stand-in for the host game's ItemInHandLayer: only what MitaVik calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

/** Would draw the hand items of the render state. */
public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<? super S>> extends RenderLayer<S, M> {
    public ItemInHandLayer(MobRenderer<?, S, M> renderer) {
    }
}
