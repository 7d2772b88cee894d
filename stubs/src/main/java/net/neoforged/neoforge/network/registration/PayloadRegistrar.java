// Stand-in for the host game's PayloadRegistrar: only what MitaVik calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Keeps the server-bound payload handlers and delivers payloads to them. */
public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Handler<?>> TO_SERVER = new HashMap<>();
    private static Player serverPlayer;

    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Handler<>(codec, handler));
        return this;
    }

    /** The host sets the server player that sends the client's payloads (single player). */
    public static void setServerPlayer(Player player) {
        serverPlayer = player;
    }

    /**
     * Encodes the payload with its registered codec, decodes it again and runs the handler as sent
     * by the server player. A payload that fails to decode is dropped with a note on stderr.
     */
    public static void receiveOnServer(CustomPacketPayload payload) {
        Handler<?> handler = TO_SERVER.get(payload.type());
        if (handler == null) {
            throw new IllegalStateException("No server handler registered for " + payload.type());
        }
        Player sender = serverPlayer;
        handler.deliver(payload, () -> sender);
    }

    private record Handler<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, IPayloadContext context) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buffer, (T) payload);
            T decoded;
            try {
                decoded = codec.decode(buffer);
            } catch (RuntimeException e) {
                System.err.println("Dropped payload " + payload.type() + ": " + e.getMessage());
                return;
            }
            handler.handle(decoded, context);
        }
    }
}
