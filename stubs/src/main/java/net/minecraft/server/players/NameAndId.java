// Stand-in for the host game's NameAndId: only what MitaVik calls.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's id and name. */
public record NameAndId(UUID id, String name) {
}
