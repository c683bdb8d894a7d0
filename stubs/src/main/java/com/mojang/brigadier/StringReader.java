/*
 * Stand-in for brigadier's StringReader: a cursor over the typed command that argument types read
 * their values from.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** A word of letters, digits and {@code _ - . +}; empty when none follows. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    /** A bare word, or text in double or single quotes in which a backslash escapes the next character. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || (peek() != '"' && peek() != '\'')) {
            String word = readUnquotedString();
            if (word.isEmpty()) throw new CommandSyntaxException("Expected a string at position " + cursor);
            return word;
        }
        char quote = string.charAt(cursor++);
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == quote) return out.toString();
            if (c == '\\' && canRead()) c = string.charAt(cursor++);
            out.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string at position " + cursor);
    }

    private static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }
}
