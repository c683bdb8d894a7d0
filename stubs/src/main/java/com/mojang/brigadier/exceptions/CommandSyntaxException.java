/*
 * Stand-in for brigadier's CommandSyntaxException: typed input that can't be parsed or run, with the
 * reason as its message.
 */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
