// Stand-in for the host game's EditBox: only what MitaVik calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field; typing appends at the end. Letters arrive as characters through
 * charTyped, not as key presses: of the key presses it takes only Backspace, which deletes the
 * last character.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            setValue(value);
        }
    }

    @Override
    public boolean charTyped(char character) {
        if (!isActive() || !isFocused() || Character.isISOControl(character)) {
            return false;
        }
        if (value.length() < maxLength) {
            setValue(value + character);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        if (event.key() != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only reports whether the click landed, while the game's box also moves the cursor to the
        // clicked spot.
        return isActive() && isMouseOver(event.x(), event.y());
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.texts.add(value);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
