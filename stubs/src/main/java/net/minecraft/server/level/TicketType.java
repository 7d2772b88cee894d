// Stand-in for the host game's TicketType: only what MitaVik calls.
package net.minecraft.server.level;

public class TicketType {
    private final long timeoutTicks;

    public TicketType(long timeoutTicks) {
        this.timeoutTicks = timeoutTicks;
    }

    public long timeout() {
        return timeoutTicks;
    }
}
