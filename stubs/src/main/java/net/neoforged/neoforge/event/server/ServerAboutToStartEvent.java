// Stand-in for the host's ServerAboutToStartEvent: only what MitaVik calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerAboutToStartEvent extends Event {

    public ServerAboutToStartEvent(MinecraftServer server) {
    }
}
