// Stand-in for the host game's ChatScreen: only what MitaVik calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** The chat line: an input box at the bottom; Enter hands the line to Minecraft.chatSender. */
public class ChatScreen extends Screen {
    private final String initial;
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox"));
        input.setMaxLength(256);
        input.setValue(initial);
        addRenderableWidget(input);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            String line = input.getValue().trim();
            if (minecraft != null) {
                if (!line.isEmpty()) {
                    // Unlike the game, the line is not added to the chat history.
                    minecraft.chatSender.accept(line);
                }
                minecraft.setScreen(null);
            }
            return true;
        }
        return super.keyPressed(event);
    }
}
