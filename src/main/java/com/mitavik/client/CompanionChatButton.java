package com.mitavik.client;

import java.util.function.Supplier;

import net.minecraft.client.gui.ComponentPath;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.navigation.FocusNavigationEvent;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * One chip in the chat-screen companion row: the companion's name with a bar in her own
 * color; clicking it runs the supplied action.
 *
 * <p>While the chip's companion is addressed, the whole chip is filled with her color
 * and the label switches to a dark text color. Focus and Tab navigation are disabled:
 * keyboard input belongs to the chat input box.</p>
 */
final class CompanionChatButton extends AbstractButton {

    /** Translucent dark background. */
    private static final int FILL = 0x991A1A1A;
    /**
     * Alpha 0x99 is 153 of 255, about 60% opaque; the hover state keeps that alpha with a lighter
     * grey.
     */
    private static final int FILL_HOVERED = 0x993A3A3A;
    /** Width of the vertical bar in the companion's own color. */
    private static final int BAR_WIDTH = 2;
    /** Near-black text, because her own color is used as the fill when addressed. */
    private static final int TEXT_COLOR_ADDRESSED = 0xFF1A1A1A;

    private final int companionColor;
    private final Supplier<Boolean> addressed;
    private final Runnable action;

    CompanionChatButton(int x, int y, int width, int height, Component label, int companionColor, Supplier<Boolean> addressed, Runnable action) {
        super(x, y, width, height, label);
        // Forces full alpha, so a plain 0xRRGGBB color such as 0x3366FF is drawn as the opaque
        // 0xFF3366FF.
        this.companionColor = 0xFF000000 | companionColor;
        this.addressed = addressed;
        this.action = action;
    }

    @Override
    public void onPress(InputWithModifiers input) {
        action.run();
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Read on every frame, so the chip tracks the current input text.
        boolean active = addressed.get();
        // The active chip reads its label against her saturated color, so the text
        // color is overridden while addressed and reset otherwise.
        if (active) {
            // setFGColor stays on the widget, so the other branch must clear it. Otherwise the
            // dark text would stick after the companion is no longer addressed.
            setFGColor(TEXT_COLOR_ADDRESSED);
        } else {
            clearFGColor();
        }

        int left = getX();
        int top = getY();
        int right = left + getWidth();
        int bottom = top + getHeight();

        // Background: her color floods the whole chip when she is addressed.
        int fill = active ? companionColor : isHovered() ? FILL_HOVERED : FILL;
        graphics.fill(left, top, right, bottom, fill);
        // Drawn after the fill. When the chip is addressed the bar has the same color and merges
        // with the background.
        graphics.fill(left, top, left + BAR_WIDTH, bottom, companionColor);

        extractDefaultLabel(graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
    }

    // Purely a mouse target: focus must stay with the chat input box.
    @Override
    public @Nullable ComponentPath nextFocusPath(FocusNavigationEvent navigationEvent) {
        // Returning null keeps the chip out of Tab navigation.
        return null;
    }

    @Override
    public boolean shouldTakeFocusAfterInteraction() {
        // After a click the chat input keeps keyboard input.
        return false;
    }

    /**
     * Ignoring focus requests keeps keystrokes going to the chat box even if something tries to
     * focus the chip.
     */
    @Override
    public void setFocused(boolean focused) {
        // Never takes focus.
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }
}
