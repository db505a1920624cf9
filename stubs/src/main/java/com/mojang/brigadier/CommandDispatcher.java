// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered commands and runs an input against them.
 *
 * <p>Nodes are separated by single spaces. At each level a visible literal equal to the next word
 * is the only candidate; without one, every visible argument child is tried in order. The first
 * candidate that leads to a complete parse (all input used, last node has a command) wins.
 */
public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private static final String INCORRECT = "Incorrect argument for command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a command; a second command of the same name has its children merged into the first. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses the input and runs the matching command, returning its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Failures failures = new Failures();
        Match<S> match = parseChildren(root, input, 0, source, Map.of(), failures);
        if (match == null) {
            throw failures.best;
        }
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    /** A complete parse: the last node and the argument values along its path. */
    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    /** Keeps the failure that got furthest; on a tie, a specific one beats a generic one. */
    private static final class Failures {
        private CommandSyntaxException best;
        private boolean bestIsGeneric;

        void offer(CommandSyntaxException failure, boolean generic) {
            if (best == null
                    || failure.getCursor() > best.getCursor()
                    || failure.getCursor() == best.getCursor() && bestIsGeneric && !generic) {
                best = failure;
                bestIsGeneric = generic;
            }
        }
    }

    private static CommandSyntaxException error(String message, String input, int cursor) {
        return new CommandSyntaxException(new LiteralMessage(message), input, cursor);
    }

    /** Tries the children of parent on the input starting at start; null when none completes. */
    private Match<S> parseChildren(CommandNode<S> parent, String input, int start, S source,
            Map<String, Object> arguments, Failures failures) {
        if (start >= input.length()) {
            failures.offer(error(UNKNOWN, input, start), true);
            return null;
        }
        List<CommandNode<S>> candidates = candidates(parent, input, start, source);
        if (candidates.isEmpty()) {
            failures.offer(error(parent == root ? UNKNOWN : INCORRECT, input, start), true);
            return null;
        }
        for (CommandNode<S> child : candidates) {
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Map<String, Object> childArguments = arguments;
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                Object value;
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    failures.offer(e, false);
                    continue;
                }
                if (reader.getCursor() == start) {
                    failures.offer(error(INCORRECT, input, start), true);
                    continue;
                }
                childArguments = new HashMap<>(arguments);
                childArguments.put(argument.getName(), value);
            } else {
                reader.setCursor(start + child.getName().length());
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) {
                    return new Match<>(child, childArguments);
                }
                failures.offer(error(UNKNOWN, input, reader.getCursor()), true);
                continue;
            }
            if (reader.peek() != SEPARATOR) {
                failures.offer(error(TRAILING, input, reader.getCursor()), false);
                continue;
            }
            Match<S> match = parseChildren(child, input, reader.getCursor() + 1, source, childArguments, failures);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /** The visible literal equal to the next word if there is one, else the visible arguments. */
    private List<CommandNode<S>> candidates(CommandNode<S> parent, String input, int start, S source) {
        int end = input.indexOf(SEPARATOR, start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                return List.of(child);
            }
            if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
