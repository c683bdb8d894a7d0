/*
 * Stand-in for Minecraft's ChatFormatting: the sixteen text colours and the text formats, each with
 * the code that follows '§' in formatted text, and the colours' RGB values.
 */
package net.minecraft;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_BLUE('1', 0x0000AA),
    DARK_GREEN('2', 0x00AA00),
    DARK_AQUA('3', 0x00AAAA),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GOLD('6', 0xFFAA00),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55),
    AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555),
    LIGHT_PURPLE('d', 0xFF55FF),
    YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF),
    OBFUSCATED('k', null),
    BOLD('l', null),
    STRIKETHROUGH('m', null),
    UNDERLINE('n', null),
    ITALIC('o', null),
    RESET('r', null);

    /** '§' followed by any of the codes, in either case. */
    private static final Pattern CODES;

    static {
        StringBuilder codes = new StringBuilder();
        for (ChatFormatting format : values()) codes.append(format.code);
        CODES = Pattern.compile("(?i)§[" + codes + "]");
    }

    private final char code;
    private final @Nullable Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    /** The text without its formatting codes; {@code null} for {@code null}. */
    public static @Nullable String stripFormatting(@Nullable String text) {
        return text == null ? null : CODES.matcher(text).replaceAll("");
    }
}
