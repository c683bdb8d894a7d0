/*
 * Stand-in for brigadier's command tree nodes (one class for the root, literal and argument nodes):
 * a node matches a literal word or reads an argument value, may run a command, is open only to
 * sources its requirement lets in, and has child nodes for what may follow it.
 */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final @Nullable ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final @Nullable SuggestionProvider<S> suggestions;
    private @Nullable Command<S> command;

    /** A literal node when {@code type} is null, else an argument node named {@code name}. */
    public CommandNode(String name, @Nullable ArgumentType<?> type, @Nullable Command<S> command, Predicate<S> requirement,
                       @Nullable SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public @Nullable Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The children, literals before arguments. */
    public List<CommandNode<S>> getChildren() {
        List<CommandNode<S>> out = new ArrayList<>();
        children.values().stream().filter(CommandNode::isLiteral).forEach(out::add);
        children.values().stream().filter(c -> !c.isLiteral()).forEach(out::add);
        return out;
    }

    /** Adds a child; one with the same name as an existing child is merged into it. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        node.children.values().forEach(existing::addChild);
    }

    /** Reads this node's part of the input at the reader's cursor: the literal word, or the argument's value (returned). */
    public @Nullable Object parse(StringReader reader) throws CommandSyntaxException {
        if (type != null) return type.parse(reader);
        int start = reader.getCursor();
        int end = start + name.length();
        String input = reader.getString();
        if (!input.startsWith(name, start) || (end < input.length() && input.charAt(end) != ' ')) {
            throw new CommandSyntaxException("Unknown command at position " + start + ": " + input.substring(start));
        }
        reader.setCursor(end);
        return null;
    }

    /** The completions this node offers for the word in {@code builder}. */
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type == null) {
            if (name.toLowerCase().startsWith(builder.getRemaining().toLowerCase())) builder.suggest(name);
            return builder.buildFuture();
        }
        return suggestions == null ? builder.buildFuture() : suggestions.getSuggestions(context, builder);
    }
}
