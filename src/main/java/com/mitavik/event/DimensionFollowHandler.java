package com.mitavik.event;

import com.mitavik.companion.CompanionResolver;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.entity.CompanionMode;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

/**
 * When the player changes dimension, every companion they own that isn't told to
 * stay is brought along to a free spot near them.
 */
public class DimensionFollowHandler {

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel dest)) return;

        for (MitaVikEntity comp : CompanionResolver.getCompanions(player)) {
            // Companions already in the destination and those in STAY mode are left where they
            // are.
            if (comp.level() == dest || comp.getMode() == CompanionMode.STAY) continue;
            bring(comp, dest, player);
        }
    }

    private void bring(MitaVikEntity comp, ServerLevel dest, ServerPlayer player) {
        // The order and the path are cleared so that nothing planned in the old dimension carries
        // over.
        comp.clearOrder();
        comp.getNavigation().stop();
        BlockPos spot = safeSpotNear(dest, player);
        // Adding 0.5 centres the companion on the block; the empty set makes all coordinates
        // absolute, and it faces the way the player faces.
        comp.teleportTo(dest, spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), false);
        player.sendSystemMessage(Component.translatable("message.mitavik.followed_through_portal",
                comp.getCompanionName()));
    }

    private static final int PLACEMENT_ATTEMPTS = 16;
    private static final int PLACEMENT_RADIUS = 2;

    /**
     * A free, non-fluid spot near the player in the destination dimension: up to
     * {@link #PLACEMENT_ATTEMPTS} random tries in a 5×2×5 region 1–2 blocks above
     * the player's feet; falls back to the block above the player.
     */
    private BlockPos safeSpotNear(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int i = 0; i < PLACEMENT_ATTEMPTS; i++) {
            BlockPos c;
            // nextInt(5) - 2 gives -2..2 horizontally, and nextInt(2) + 1 gives 1..2 blocks up.
            c = base.offset(player.getRandom().nextInt(5) - PLACEMENT_RADIUS, player.getRandom().nextInt(2) + 1, player.getRandom().nextInt(5) - PLACEMENT_RADIUS);
            BlockPos spot = freeOrNull(level, c);
            if (spot != null) return spot;
        }
        // The fallback spot is not checked for free space.
        return base.above();
    }

    /** The spot iff it (and the block above) are clear air and not over fluid. */
    private @Nullable BlockPos freeOrNull(ServerLevel level, BlockPos c) {
        // A solid floor is not required, only that the block below holds no fluid.
        if (level.isEmptyBlock(c) && level.isEmptyBlock(c.above())
                && level.getFluidState(c.below()).isEmpty()) {
            return c;
        }
        return null;
    }
}
