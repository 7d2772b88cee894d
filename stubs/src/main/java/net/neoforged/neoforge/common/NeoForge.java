// Stand-in for the host's NeoForge class: only what MitaVik calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {

    /** The game bus: server, player, tick and chat events. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
