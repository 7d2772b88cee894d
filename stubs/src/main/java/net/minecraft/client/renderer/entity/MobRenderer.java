// Stand-in for the host game's MobRenderer: only what MitaVik calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, S extends EntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> {
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
    }

    protected final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    public abstract Identifier getTextureLocation(S state);

    /** Host helper: the tint the model would be drawn with. */
    public int modelTint(S state) {
        return getModelTint(state);
    }

    /** -1 leaves the model untinted. */
    protected int getModelTint(S state) {
        return -1;
    }
}
