// Stand-in for the host game's EntityRenderer: only what MitaVik calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

/** Renderers only fill a render state; nothing is drawn. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTicks) {
        // A named entity shows its name tag when it is always visible or under the crosshair, and
        // under it the entity's below-name line.
        Minecraft client = Minecraft.getInstance();
        boolean aimedAt = client != null && client.hitResult instanceof EntityHitResult hit
                && hit.getEntity() == entity;
        state.nameTag = entity.hasCustomName() && (entity.isCustomNameVisible() || aimedAt)
                ? entity.getDisplayName() : null;
        state.belowName = state.nameTag == null ? null : entity.belowNameDisplay();
    }

    /** Host helper: a fresh state filled from the entity. */
    public S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return 0;
    }
}
