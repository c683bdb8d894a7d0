/*
 * Stand-in for brigadier's ParseResults: how far a typed command was parsed for a source: the nodes
 * matched (with where each sits in the input), the argument values, and why parsing stopped.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ParseResults<S> {
    record Parsed<S>(CommandNode<S> node, int start, int end) {
    }

    final S source;
    final StringReader reader;
    final List<Parsed<S>> nodes = new ArrayList<>();
    final Map<String, Object> arguments = new LinkedHashMap<>();
    @Nullable CommandSyntaxException error;

    ParseResults(S source, StringReader reader) {
        this.source = source;
        this.reader = reader;
    }

    CommandContext<S> context() {
        return new CommandContext<>(source, arguments);
    }
}
