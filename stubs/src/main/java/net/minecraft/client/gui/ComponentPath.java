// Stand-in for the host game's ComponentPath: only what MitaVik calls.
package net.minecraft.client.gui;

public class ComponentPath {
}
