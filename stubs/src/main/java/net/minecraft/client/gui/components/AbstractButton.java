// Stand-in for the host game's AbstractButton: only what MitaVik calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A left click inside an active button, or Enter/Space while it has focus, runs onPress. */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress(InputWithModifiers input);

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isActive() || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        // No click sound plays before onPress, unlike the game's button, which plays it first.
        onPress(event);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_SPACE
                || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            onPress(event);
            return true;
        }
        return false;
    }

    protected void extractDefaultLabel(GuiGraphicsExtractor.WidgetText text) {
        text.graphics().texts.add(getMessage().getString());
    }

    /**
     * Adds nothing, while the game's button adds usage hints for narration.
     */
    protected void defaultButtonNarrationText(NarrationElementOutput output) {
    }
}
