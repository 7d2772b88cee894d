// Stand-in for the host game's FocusNavigationEvent: only what MitaVik calls.
package net.minecraft.client.gui.navigation;

public interface FocusNavigationEvent {
}
