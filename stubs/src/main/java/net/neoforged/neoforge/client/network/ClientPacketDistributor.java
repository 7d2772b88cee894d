// Stand-in for the host game's ClientPacketDistributor: only what MitaVik calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketDistributor {
    /**
     * Delivers each payload to the server handler at once in this JVM, unlike NeoForge, which
     * sends it over the connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) {
        PayloadRegistrar.receiveOnServer(payload);
        for (CustomPacketPayload other : others) {
            PayloadRegistrar.receiveOnServer(other);
        }
    }
}
