// Stand-in for the host game's GuiGraphicsExtractor: only what MitaVik calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A drawing sink: nothing is drawn; the text and the tooltip are kept so a host can read them. */
public class GuiGraphicsExtractor {
    public enum HoveredTextEffects { NONE }

    /** Draws a widget's label. */
    public record WidgetText(GuiGraphicsExtractor graphics, AbstractWidget widget) {
    }

    public final List<String> texts = new ArrayList<>();
    public @Nullable List<Component> tooltip;

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = List.of(text);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        tooltip = lines;
    }

    public WidgetText textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        return new WidgetText(this, widget);
    }
}
