// Stand-in for the host game's Component: only what MitaVik calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: own content (translated, with arguments) followed by the siblings'. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();
}
