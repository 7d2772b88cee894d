package com.mitavik.item;

import com.mitavik.ai.order.AreaSelection;
import com.mitavik.ai.order.WandShape;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.init.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.jspecify.annotations.Nullable;

/**
 * The demarcation wand. Right-clicking a block sets the first corner, the next block the second
 * one; a further click starts a new box. Sneak + right-click cycles the {@link WandShape} and
 * sneak + scroll (sent by the client as a payload) lowers or raises the bottom. Everything lives
 * in data components on the stack, so each wand keeps its own selection.
 */
public class AreaWandItem extends Item {

    public AreaWandItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The client only swings; the server marks and answers.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        if (player.isShiftKeyDown()) {
            WandShape shape = shapeOf(stack).next();
            stack.set(ModDataComponents.WAND_SHAPE.get(), shape.ordinal());
            serverPlayer.displayClientMessage(
                    Component.translatable("item.mitavik.area_wand.shape_set", shape.getDisplayName()), true);
            return InteractionResult.SUCCESS;
        }
        BlockPos clicked = context.getClickedPos().immutable();
        // With no box yet, or a finished one, this click opens a new box. Shape and depth are
        // wand settings and carry over.
        if (stack.get(ModDataComponents.WAND_CORNER_1.get()) == null
                || stack.get(ModDataComponents.WAND_CORNER_2.get()) != null) {
            stack.set(ModDataComponents.WAND_CORNER_1.get(), clicked);
            stack.remove(ModDataComponents.WAND_CORNER_2.get());
            serverPlayer.displayClientMessage(Component.translatable("item.mitavik.area_wand.corner1",
                    clicked.getX(), clicked.getY(), clicked.getZ()), true);
            return InteractionResult.SUCCESS;
        }
        stack.set(ModDataComponents.WAND_CORNER_2.get(), clicked);
        AreaSelection selection = readSelection(stack);
        if (selection != null) {
            serverPlayer.displayClientMessage(describe("item.mitavik.area_wand.corner2", selection), true);
        }
        return InteractionResult.SUCCESS;
    }

    /** The marked area, or {@code null} unless {@code stack} is a wand with both corners set. */
    public static @Nullable AreaSelection readSelection(ItemStack stack) {
        if (!(stack.getItem() instanceof AreaWandItem)) {
            return null;
        }
        BlockPos corner1 = stack.get(ModDataComponents.WAND_CORNER_1.get());
        BlockPos corner2 = stack.get(ModDataComponents.WAND_CORNER_2.get());
        if (corner1 == null || corner2 == null) {
            return null;
        }
        return new AreaSelection(corner1, corner2, shapeOf(stack), depthOf(stack));
    }

    /**
     * Changes the wand's extra depth by {@code delta}, kept between 0 and the configured maximum
     * height. The delta comes from the network unchecked, hence the wide arithmetic.
     */
    public static void adjustDepth(ServerPlayer player, ItemStack stack, int delta) {
        if (!(stack.getItem() instanceof AreaWandItem)) {
            return;
        }
        int depth = Math.clamp((long) depthOf(stack) + delta, 0, MitaVikConfig.AREA_TOOL_MAX_DEPTH.get());
        stack.set(ModDataComponents.WAND_DEPTH.get(), depth);
        AreaSelection selection = readSelection(stack);
        player.displayClientMessage(selection != null
                ? describe("item.mitavik.area_wand.depth_area", selection)
                : Component.translatable("item.mitavik.area_wand.depth", depth), true);
    }

    private static WandShape shapeOf(ItemStack stack) {
        Integer ordinal = stack.get(ModDataComponents.WAND_SHAPE.get());
        return ordinal == null ? WandShape.RECTANGLE : WandShape.byOrdinal(ordinal);
    }

    private static int depthOf(ItemStack stack) {
        Integer depth = stack.get(ModDataComponents.WAND_DEPTH.get());
        return depth == null ? 0 : Math.max(0, depth);
    }

    /** Width × height × length, extra depth and shape of {@code selection}, under {@code key}. */
    private static Component describe(String key, AreaSelection selection) {
        BlockPos min = selection.min();
        BlockPos max = selection.max();
        return Component.translatable(key,
                max.getX() - min.getX() + 1, selection.depth(), max.getZ() - min.getZ() + 1,
                selection.extraDepth(), selection.shape().getDisplayName());
    }
}
