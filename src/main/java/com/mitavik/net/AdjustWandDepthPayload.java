package com.mitavik.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S: nudges the depth dimension of the area wand the player is holding by
 * the signed {@link #delta} blocks.
 */
public record AdjustWandDepthPayload(int delta) implements CustomPacketPayload {
    /**
     * This id pairs the payload with its codec when registered.
     */
    public static final CustomPacketPayload.Type<AdjustWandDepthPayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("mitavik", "adjust_wand_depth"));

    /**
     * VAR_INT takes any int, including negatives, so the delta is not range-checked here. A
     * negative delta always uses five bytes on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdjustWandDepthPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdjustWandDepthPayload::delta,
            AdjustWandDepthPayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
