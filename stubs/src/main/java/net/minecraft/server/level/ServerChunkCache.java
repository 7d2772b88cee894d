// Stand-in for the host game's ServerChunkCache: only what MitaVik calls.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

/** Only keeps the chunk tickets; nothing is loaded or unloaded. */
public class ServerChunkCache {
    public record Ticket(TicketType type, ChunkPos pos, int radius) {
    }

    public final Set<Ticket> tickets = new HashSet<>();

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        tickets.add(new Ticket(type, pos, radius));
    }
}
