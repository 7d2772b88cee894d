// Stand-in for the host game's LayerDefinition: only what MitaVik calls.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
