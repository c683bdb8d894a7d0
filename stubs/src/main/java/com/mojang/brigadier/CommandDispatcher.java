/*
 * Stand-in for brigadier's CommandDispatcher: the command tree, which parses typed commands for a
 * source (only the nodes that source may use), runs them and completes partly typed ones.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    /** Adds a command; one whose name is taken already is merged into the existing one. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    /** Matches the input, space-separated node by node (literals first), as far as it goes. */
    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        ParseResults<S> results = new ParseResults<>(source, reader);
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int before = reader.getCursor();
            if (node != root) reader.skip();
            int start = reader.getCursor();
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                reader.setCursor(start);
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected a space to end the argument at position " + reader.getCursor() + ": " + command.substring(reader.getCursor()));
                    }
                    if (value != null) results.arguments.put(child.getName(), value);
                    results.nodes.add(new ParseResults.Parsed<>(child, start, reader.getCursor()));
                    results.error = null;
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    if (!child.isLiteral()) results.error = e;
                }
            }
            if (next == null) {
                reader.setCursor(before);
                break;
            }
            node = next;
        }
        return results;
    }

    /** Runs the parsed command: it fails unless the whole input was matched and its last node has a command. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        String input = parse.reader.getString();
        if (parse.reader.canRead()) {
            if (parse.error != null) throw parse.error;
            int at = parse.reader.getCursor();
            throw new CommandSyntaxException(parse.nodes.isEmpty() ? "Unknown command: " + input
                    : "Incorrect argument for command at position " + at + ": " + input.substring(at).trim());
        }
        Command<S> command = parse.nodes.isEmpty() ? null : parse.nodes.getLast().node().getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(parse.context());
    }

    /** The completions for the last word of the input (the word after the last matched node, or the last node itself when it ends the input). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.reader.getString();
        CommandNode<S> parent = root;
        int start = 0;
        if (!parse.nodes.isEmpty()) {
            ParseResults.Parsed<S> last = parse.nodes.getLast();
            if (last.end() == input.length()) {
                parent = parse.nodes.size() > 1 ? parse.nodes.get(parse.nodes.size() - 2).node() : root;
                start = last.start();
            } else {
                parent = last.node();
                start = Math.min(last.end() + 1, input.length());
            }
        }
        SuggestionsBuilder all = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) continue;
            try {
                child.listSuggestions(parse.context(), new SuggestionsBuilder(input, start)).join().getList().forEach(all::suggest);
            } catch (CommandSyntaxException e) {
                // a node that can't complete here offers nothing
            }
        }
        return all.buildFuture();
    }
}
