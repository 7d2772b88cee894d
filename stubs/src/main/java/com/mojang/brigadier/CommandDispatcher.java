// Stand-in for the host game's CommandDispatcher: only what MitaVik calls.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses a typed line (a leading "/" is dropped) through the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier's own execute keeps a leading slash, which then matches no command; this stub
        // drops it first.
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> last = parse(root, new StringReader(line), arguments, source);
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return last.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Returns the node that consumes the rest of the input, or null when nothing matches or the source may not use it. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source) {
        if (!reader.canRead()) {
            return node;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return null;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> candidates = literal != null && literal.isLiteral()
                ? List.of(literal)
                : node.getChildren().stream().filter(child -> !child.isLiteral()).toList();
        for (CommandNode<S> child : candidates) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Object value = null;
            try {
                if (child.isLiteral()) {
                    reader.readUnquotedString();
                } else {
                    value = child.getType().parse(reader);
                }
            } catch (CommandSyntaxException e) {
                continue;
            }
            CommandNode<S> found = parse(child, reader, arguments, source);
            if (found != null) {
                if (value != null) {
                    arguments.put(child.getName(), value);
                }
                return found;
            }
        }
        reader.setCursor(start);
        return null;
    }
}
