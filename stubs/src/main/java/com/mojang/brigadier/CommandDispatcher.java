// Stand-in for the host game's CommandDispatcher: only what MitaVik calls.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /** Parses a typed line (a leading "/" is dropped) through the tree and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> last = parse(root, new StringReader(line), arguments);
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return last.getCommand().run(new CommandContext<>(source, line, arguments));
    }

    /** Completions for the last word of a partly typed line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        String line = input.startsWith("/") ? input.substring(1) : input;
        int start = line.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = start == 0 ? root : parse(root, new StringReader(line.substring(0, start - 1)), arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(line, start);
        if (node == null) {
            return builder.buildFuture();
        }
        CommandContext<S> context = new CommandContext<>(source, line, arguments);
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().startsWith(builder.getRemaining())) {
                builder.suggest(child.getName());
            } else if (child.getCustomSuggestions() != null) {
                try {
                    child.getCustomSuggestions().getSuggestions(context, builder).join();
                } catch (CommandSyntaxException e) {
                    // no suggestions from this argument
                }
            }
        }
        return builder.buildFuture();
    }

    /** Returns the node that consumes the rest of the input, or null when nothing matches. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) {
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
            CommandNode<S> found = parse(child, reader, arguments);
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
