// Stand-in for the host game's ArmedEntityRenderState: only what MitaVik calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends EntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
    public ItemStack leftHandItemStack = ItemStack.EMPTY;

    /** Main hand in the right arm, off hand in the left (the stand-in's mobs are right-handed). */
    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state,
            ItemModelResolver resolver, float partialTicks) {
        state.mainArm = HumanoidArm.RIGHT;
        state.rightHandItemStack = entity.getMainHandItem();
        state.leftHandItemStack = entity.getOffhandItem();
        resolver.update(state.rightHandItemState, state.rightHandItemStack);
        resolver.update(state.leftHandItemState, state.leftHandItemStack);
    }
}
