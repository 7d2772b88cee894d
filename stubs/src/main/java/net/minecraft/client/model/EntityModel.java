// Stand-in for the host game's EntityModel: only what MitaVik calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public abstract class EntityModel<S extends EntityRenderState> {
    protected EntityModel(ModelPart root) {
    }
}
