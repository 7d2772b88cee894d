package com.mitavik.entity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Renderer for {@link MitaVikEntity}: the vanilla allay model with held items,
 * tinted by the companion's {@link MitaVikEntity#getCompanionColor()}.
 */
public class MitaVikRenderer extends MobRenderer<MitaVikEntity, MitaVikRenderState, MitaVikModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "mitavik", "textures/entity/mitavik_allay.png");

    private final ItemModelResolver itemModelResolver;

    public MitaVikRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the vanilla ALLAY layer; 0.4f is the shadow radius.
        super(context, new MitaVikModel(context.bakeLayer(ModelLayers.ALLAY)), 0.4f);
        // Held-item renderer; draws the hand items resolved in extractRenderState below.
        this.itemModelResolver = context.getItemModelResolver();
        // The layer draws the hand items that extractArmedEntityRenderState writes into the state.
        this.addLayer(new ItemInHandLayer(this));
    }

    @Override
    public MitaVikRenderState createRenderState() {
        return new MitaVikRenderState();
    }

    @Override
    public void extractRenderState(MitaVikEntity entity, MitaVikRenderState state, float partialTicks) {
        // super runs first so that the companion-specific fields below are set on top of the base
        // state.
        super.extractRenderState(entity, state, partialTicks);
        // Resolve both hand slots into the state.
        ArmedEntityRenderState.extractArmedEntityRenderState(
                entity, state, this.itemModelResolver, partialTicks);
        // Drive the vanilla AllayModel pose flags from entity state.
        state.isDancing = entity.isDancing();
        state.isSpinning = entity.isSpinning();
        state.spinningProgress = entity.getSpinningProgress(partialTicks);
        state.holdingAnimationProgress = entity.getHoldingItemAnimationProgress(partialTicks);
        // The color is copied per frame, so a color change shows without rebuilding the renderer.
        state.companionColor = entity.getCompanionColor();
        state.isActiveCompanion = entity.isActiveCompanion();

        // The off-hand (torch) item is only drawn while the torch is lit.
        if (!entity.isTorchLit()) hideOffHandItem(state);
    }

    /**
     * Clears the off-hand item from the state so it is not drawn. The off-hand is
     * the arm opposite {@code mainArm}.
     */
    private static void hideOffHandItem(MitaVikRenderState state) {
        // With the right arm as main arm, the off-hand is the left one, and the other way round.
        if (state.mainArm == HumanoidArm.RIGHT) {
            // Both the resolved item state and the stack are cleared, so the hand layer has
            // nothing to draw.
            state.leftHandItemState.clear();
            state.leftHandItemStack = ItemStack.EMPTY;
        } else {
            state.rightHandItemState.clear();
            state.rightHandItemStack = ItemStack.EMPTY;
        }
    }

    @Override
    public Identifier getTextureLocation(MitaVikRenderState state) {
        return TEXTURE;
    }

    /** Always rendered at full block light. */
    @Override
    protected int getBlockLightLevel(MitaVikEntity entity, BlockPos blockPos) {
        // 15 is the maximum block light, so the model never darkens from block light, even in
        // caves.
        return 15;
    }

    /**
     * Model tint: the companion color with full alpha. 0xFFFFFF gives -1 = unchanged.
     */
    @Override
    protected int getModelTint(MitaVikRenderState state) {
        // OR-ing in 0xFF000000 always forces full alpha; for example, 0x3AB3DA becomes 0xFF3AB3DA.
        return 0xFF000000 | state.companionColor;
    }
}
