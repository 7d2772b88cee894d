// Stand-in for the host game's TicketType: only what MitaVik calls.
package net.minecraft.server.level;

public class TicketType {
    public TicketType(long timeoutTicks) {
    }
}
