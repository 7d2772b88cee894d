package com.mitavik.entity;

import net.minecraft.client.model.animal.allay.AllayModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Companion model — a thin subclass of vanilla's {@link AllayModel}, so the
 * animations stay vanilla-identical.
 */
public class MitaVikModel extends AllayModel {

    public MitaVikModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // This reuses the vanilla allay layer unchanged, so it fits the ModelLayers.ALLAY part the
        // renderer bakes.
        return AllayModel.createBodyLayer();
    }
}
