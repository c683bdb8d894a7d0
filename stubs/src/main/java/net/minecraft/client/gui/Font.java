/*
 * Stand-in for Minecraft's Font: measures and cuts text. Every character is 6 pixels wide here.
 */
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The start of {@code text} that fits in {@code maxWidth} pixels. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String string = text.getString();
        return FormattedText.of(string.substring(0, Math.min(string.length(), Math.max(0, maxWidth / ADVANCE))));
    }
}
