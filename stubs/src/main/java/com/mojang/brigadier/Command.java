/*
 * Stand-in for brigadier's Command: what a command node runs once its input is parsed.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /** Runs the command; the result is the command's own count of what it did (1 for done, 0 for nothing). */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
