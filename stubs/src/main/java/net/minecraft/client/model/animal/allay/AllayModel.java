// Stand-in for the host game's AllayModel: only what MitaVik calls.
package net.minecraft.client.model.animal.allay;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.state.AllayRenderState;

public class AllayModel extends EntityModel<AllayRenderState> {
    public AllayModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // An empty layer; the game's defines the allay mesh.
        return new LayerDefinition();
    }
}
