// Stand-in for brigadier's CommandDispatcher: registers command trees and parses and runs typed commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Walks the tree token by token (literals before arguments), then runs the last node's command.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            if (node != root) {
                if (input.charAt(cursor) != ' ') {
                    throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data at position " + cursor + ": " + input);
                }
                cursor++;
            }
            int end = input.indexOf(' ', cursor);
            String token = input.substring(cursor, end < 0 ? input.length() : end);
            CommandNode<S> next = null;
            CommandNode<S> literal = node.getChild(token);
            if (literal instanceof LiteralCommandNode<S> && literal.canUse(source)) {
                next = literal;
                cursor += token.length();
            } else {
                CommandSyntaxException failure = null;
                for (CommandNode<S> child : node.getChildren()) {
                    // The first argument child, in insertion order, that parses is taken here;
                    // brigadier instead parses every usable child and prefers the best parse.
                    if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) {
                        continue;
                    }
                    StringReader reader = new StringReader(input, cursor);
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw CommandSyntaxException.of("Expected whitespace to end one argument, but found trailing data at position " + reader.getCursor() + ": " + input);
                        }
                        arguments.put(argument.getName(), value);
                        cursor = reader.getCursor();
                        next = argument;
                        break;
                    } catch (CommandSyntaxException exception) {
                        failure = exception;
                    }
                }
                if (next == null) {
                    throw failure != null ? failure : CommandSyntaxException.of(node == root ? "Unknown command" : "Incorrect argument for command at position " + cursor + ": " + input);
                }
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw CommandSyntaxException.of("Unknown or incomplete command at position " + cursor + ": " + input);
        }
        // The context here holds only the parsed arguments, unlike brigadier's, which also carries
        // the source.
        return node.getCommand().run(new CommandContext<>(arguments));
    }
}
