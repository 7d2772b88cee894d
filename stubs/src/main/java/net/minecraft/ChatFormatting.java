// Stand-in for the host game's ChatFormatting: only what MitaVik calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, DARK_RED, GOLD, GRAY, DARK_GRAY, GREEN, AQUA, RED, YELLOW, WHITE, BOLD;

    public boolean isColor() {
        return this != BOLD;
    }
}
