// Stand-in for the host game's Screen: only what MitaVik calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Holds the widgets added in init and hands input to them; Escape closes it. */
public class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected @Nullable Minecraft minecraft;
    protected Font font = new Font();
    private final List<GuiEventListener> children = new ArrayList<>();
    private @Nullable GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the host (or Minecraft.setScreen): lays the screen out anew, then posts Init.Post. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        minecraft = Minecraft.getInstance();
        if (minecraft != null) {
            font = minecraft.font;
        }
        clearWidgets();
        init();
        // Only Init.Post is posted here, while NeoForge also posts a cancellable Init.Pre before
        // init runs.
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
    }

    protected void init() {
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        children.clear();
        focused = null;
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null && focused != listener) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and the arrow keys do not move focus here, unlike the game's screen, and every other
        // key goes only to the focused widget.
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char character) {
        return focused != null && focused.charTyped(character);
    }

    /** The first widget that takes the click wins (and gets focus if it wants it). */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                if (child.shouldTakeFocusAfterInteraction() && children.contains(child)) {
                    setFocused(child);
                }
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        for (GuiEventListener child : List.copyOf(children)) {
            // Every hovered child is tried in turn here, while the game offers the scroll only to
            // the first child under the mouse.
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) {
                return true;
            }
        }
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    /** One frame: background, then every widget. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener child : List.copyOf(children)) {
            if (child instanceof AbstractWidget widget) {
                widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Host helper: left-clicks the middle of the widget whose label reads {@code label}. */
    public boolean press(String label) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label)) {
                return mouseClicked(new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0,
                        widget.getY() + widget.getHeight() / 2.0), false);
            }
        }
        return false;
    }
}
