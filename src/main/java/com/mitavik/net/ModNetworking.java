package com.mitavik.net;

import com.mitavik.companion.CompanionResolver;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.item.AreaWandItem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers and handles the mod's custom network payloads (the
 * net.minecraft.network.protocol.common.custom.CustomPacketPayload codecs and
 * their server-side handlers).
 *
 * <p>Both payloads are "play C2S"; each handler checks the sender is a
 * server player before acting.
 *
 * <p>Handlers re-queue their work via {@link IPayloadContext#enqueueWork} to
 * run it on the game thread before touching world or entity state.
 */
public final class ModNetworking {
    /** Protocol version. */
    private static final String VERSION = "1";

    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // These payloads register under this version string. Both sides must register the same
        // string.
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToServer(SetCompanionNamePayload.TYPE, SetCompanionNamePayload.STREAM_CODEC,
                ModNetworking::handleRename);
        registrar.playToServer(AdjustWandDepthPayload.TYPE, AdjustWandDepthPayload.STREAM_CODEC,
                ModNetworking::handleAdjustWandDepth);
    }

    /**
     * Rejects are silent when the sender isn't a server player, the id names no entity in the
     * player's current level, or the entity isn't this player's companion.
     */
    private static void handleRename(SetCompanionNamePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Authorization: only the owner may rename — revalidate against the
            // server-side entity; the payload's entity id is untrusted input.
            Entity entity = player.level().getEntity(payload.entityId());
            if (!(entity instanceof MitaVikEntity companion)
                    || !player.getUUID().equals(companion.getOwnerUUID())) {
                return;
            }
            // Trimming means "  Bob " is stored as "Bob", and a name of only spaces counts as
            // empty.
            String requested = payload.name().trim();
            if (requested.isEmpty()) {
                player.sendSystemMessage(Component.translatable("command.mitavik.name_empty"));
                return;
            }
            if (CompanionResolver.isNameTaken(player, requested, companion)) {
                player.sendSystemMessage(Component.translatable(
                        "command.mitavik.name_taken", requested));
                return;
            }
            // The old name is read before the setter runs so the reply can show both names. The
            // new name is read back from the entity rather than taken from the request.
            String previous = companion.getCompanionName();
            companion.setCompanionName(requested);
            // Clear the stored conversation after the rename.
            companion.getChatManager().forgetHistory();
            player.sendSystemMessage(Component.translatable(
                    "command.mitavik.name_set", previous, companion.getCompanionName()));
        });
    }

    private static void handleAdjustWandDepth(AdjustWandDepthPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Only the main-hand stack is passed. The delta arrives unchecked.
                AreaWandItem.adjustDepth(player, player.getMainHandItem(), payload.delta());
            }
        });
    }
}
