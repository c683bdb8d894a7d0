/*
 * Stand-in for Minecraft's Component: chat text that is either literal or a translation key
 * (looked up in the stand-in Language, with %s arguments), followed by appended siblings.
 */
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    /** The text as the player reads it, translations resolved, siblings appended. */
    @Override
    String getString();

    MutableComponent copy();

    static MutableComponent empty() {
        return new MutableComponent(null, "", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(null, text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, null, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(key, null, fallback, args);
    }
}
