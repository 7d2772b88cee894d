package com.mitavik.entity;

import net.minecraft.client.renderer.entity.state.AllayRenderState;

/**
 * Render state for {@link MitaVikEntity}: vanilla's {@link AllayRenderState}
 * plus the companion's color and active flag, filled in
 * {@link MitaVikRenderer#extractRenderState}.
 */
public class MitaVikRenderState extends AllayRenderState {
    /** RGB model tint; the renderer adds the alpha. */
    public int companionColor = MitaVikEntity.DEFAULT_COLOR;
    /** Copied from {@link MitaVikEntity#isActiveCompanion()}. */
    public boolean isActiveCompanion;
}
