// Stand-in for the host game's ClickType: only what MitaVik calls.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    THROW
}
