// Stand-in for the host game's AllayRenderState: only what MitaVik calls.
package net.minecraft.client.renderer.entity.state;

public class AllayRenderState extends ArmedEntityRenderState {
    public boolean isDancing;
    public boolean isSpinning;
    public float spinningProgress;
    public float holdingAnimationProgress;
}
