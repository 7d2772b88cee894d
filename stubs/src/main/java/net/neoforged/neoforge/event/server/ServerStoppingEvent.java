// Stand-in for the host's ServerStoppingEvent: only what MitaVik calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStoppingEvent extends Event {

    public ServerStoppingEvent(MinecraftServer server) {
    }
}
