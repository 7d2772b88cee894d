// Stand-in for the host game's ModelPart: only what MitaVik calls.
package net.minecraft.client.model.geom;

public class ModelPart {
}
