/*
 * Stand-in for Minecraft's Font: the game's text face, here a Java2D sans-serif font sized so capital
 * letters are 7 units tall on a 9-unit line, with the baseline 7 units below where text is placed.
 * As in the game, every character advances a whole number of units.
 */
package net.minecraft.client.gui;

import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.FormattedText;

public class Font {
    public static final int BASELINE = 7;
    public final int lineHeight = 9;
    private final java.awt.Font face;
    private final FontRenderContext context = new FontRenderContext(new AffineTransform(),
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    private final Map<Integer, Integer> advances = new ConcurrentHashMap<>();

    public Font() {
        java.awt.Font probe = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 100);
        float capHeight = (float) probe.createGlyphVector(context, "H").getVisualBounds().getHeight();
        face = probe.deriveFont(100f * BASELINE / capHeight);
    }

    /** How far one character moves the pen, in whole GUI units. */
    public int advance(int codepoint) {
        return advances.computeIfAbsent(codepoint,
                c -> (int) Math.round(face.getStringBounds(new String(Character.toChars(c)), context).getWidth()));
    }

    public int width(String text) {
        return text.codePoints().map(this::advance).sum();
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The start of {@code text} that fits in {@code maxWidth} units. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String string = text.getString();
        int end = 0;
        for (int width = 0; end < string.length(); end += Character.charCount(string.codePointAt(end))) {
            width += advance(string.codePointAt(end));
            if (width > maxWidth) break;
        }
        return FormattedText.of(string.substring(0, end));
    }

    /** The Java2D face text is drawn with, at one GUI unit per point. */
    public java.awt.Font face() {
        return face;
    }
}
