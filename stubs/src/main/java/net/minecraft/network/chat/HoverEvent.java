// Stand-in for the host game's HoverEvent: only what MitaVik calls.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
