// Stand-in for the host game's Style: only what MitaVik calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, boolean bold, boolean italic, boolean underlined,
                    ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, false, null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withBold(boolean bold) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withItalic(boolean italic) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(boolean underlined) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /**
     * Every non-colour format turns on bold here. In the game each format sets its own flag, such
     * as italic or underline, and RESET clears the style.
     */
    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? withColor(format) : withBold(true);
    }
}
