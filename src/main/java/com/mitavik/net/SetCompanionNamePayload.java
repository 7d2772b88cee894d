/*
 * Carries a companion's entity id and requested name to the server, where ModNetworking's rename
 * handler checks ownership, trims the name and rejects an empty or taken name before applying it.
 */
package com.mitavik.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** C2S: the owner renames their companion. */
public record SetCompanionNamePayload(int entityId, String name) implements CustomPacketPayload {
    /** Bound on the name length on the wire, enforced at the codec level. */
    public static final int MAX_NAME_LENGTH = 32;

    public static final CustomPacketPayload.Type<SetCompanionNamePayload> TYPE = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("mitavik", "set_companion_name"));

    /**
     * The entity id goes first as a variable-length int, then the UTF-8 name; stringUtf8 caps the
     * name at MAX_NAME_LENGTH, so a longer name fails decoding before any handler runs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCompanionNamePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SetCompanionNamePayload::entityId,
            ByteBufCodecs.stringUtf8(MAX_NAME_LENGTH), SetCompanionNamePayload::name,
            SetCompanionNamePayload::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
