// Stand-in for the host game's EntityRenderState: only what MitaVik calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
}
