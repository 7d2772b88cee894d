// Stand-in for the host game's KeyEvent: only what MitaVik calls.
package net.minecraft.client.input;

/** A key press: a GLFW key code, its scancode and the GLFW modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }
}
