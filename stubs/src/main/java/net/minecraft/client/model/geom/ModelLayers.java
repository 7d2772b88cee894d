// Stand-in for the host game's ModelLayers: only what MitaVik calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public class ModelLayers {
    public static final ModelLayerLocation ALLAY = new ModelLayerLocation(Identifier.withDefaultNamespace("allay"), "main");
}
