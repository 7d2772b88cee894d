// Stand-in for the host game's MutableComponent: only what MitaVik calls.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> translations;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private String translate() {
        String format = translations().get(key);
        // The game reads its own names from its language file. Here any unlisted key containing
        // .minecraft. is built from its last dotted part, so a name whose words differ from the id
        // comes out differently.
        if (format == null && key.contains(".minecraft.")) {
            // The game's own names (items, blocks, colours): the id in words, e.g. "Golden Apple".
            StringBuilder name = new StringBuilder();
            for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
                name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return name.toString();
        }
        if (format == null) {
            return key;
        }
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        // String.format stands in for the game's placeholder parser, which takes only %s,
        // %1$s-style and %%. Both fall back to the raw format when the arguments don't fit.
        try {
            return String.format(Locale.ROOT, format, plain);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    /**
     * Reads the mod's English file once, whatever language is set. The game's own entries are not
     * loaded, hence the id-based fallback in translate.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try (InputStream in = MutableComponent.class.getClassLoader()
                    .getResourceAsStream("assets/mitavik/lang/en_us.json")) {
                if (in != null) {
                    readStringMap(new String(in.readAllBytes(), StandardCharsets.UTF_8), translations);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the language file", e);
            }
        }
        return translations;
    }

    /** Reads a flat JSON object of string keys to string values. */
    private static void readStringMap(String json, Map<String, String> into) {
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            int quote = json.indexOf('"', pos[0]);
            int close = json.indexOf('}', pos[0]);
            if (quote < 0 || (close >= 0 && close < quote)) {
                return;
            }
            pos[0] = quote + 1;
            String name = readString(json, pos);
            pos[0] = json.indexOf('"', json.indexOf(':', pos[0])) + 1;
            into.put(name, readString(json, pos));
        }
    }

    private static String readString(String json, int[] pos) {
        StringBuilder out = new StringBuilder();
        int i = pos[0];
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                char escaped = json.charAt(++i);
                switch (escaped) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> out.append(escaped);
                }
            } else {
                out.append(c);
            }
        }
        pos[0] = i + 1;
        return out.toString();
    }
}
