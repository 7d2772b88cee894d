// Stand-in for the host game's ModelLayerLocation: only what MitaVik calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {
}
