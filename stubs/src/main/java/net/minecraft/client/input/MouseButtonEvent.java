// Stand-in for the host game's MouseButtonEvent: only what MitaVik calls.
package net.minecraft.client.input;

/** A mouse click at screen position (x, y); button 0 is the left button. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
    public MouseButtonEvent(double x, double y) {
        this(x, y, 0, 0);
    }
}
