/*
 * Holds an editable single-line string with a char-index caret and an all-or-nothing selection
 * flag; key and char events edit it only while focused. Drawing and clicking both read a cached
 * table of cumulative code-point widths, which measure rebuilds only when the value or the canvas
 * measure key changes, so each of them calls measure before touching offsets or widths. The
 * horizontal scroll is updated by draw and read by click, so a click maps to what was last drawn.
 * Focus transitions are reported to Minecraft through an inner listener that mirrors the focused
 * flag.
 */
package com.ixrolio.dungeonconfig.client.ui;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import org.lwjgl.glfw.GLFW;

/**
 * Single-line text field: typing, caret, select-all, clipboard and click-to-caret.
 * Text is measured and drawn through a {@link DungeonsCanvas}; the field scrolls
 * horizontally to keep the caret in view.
 */
public final class DungeonsTextField {

    private String value = "";
    private int caret = 0;
    private boolean allSelected = false;
    private float scroll = 0f;
    /**
     * Reset on every edit, key, focus and click, so the caret restarts its blink cycle in the
     * visible phase right after input.
     */
    private long blinkStart = DungeonsAnim.millis();
    public final int maxLength;
    public boolean focused = false;
    /**
     * Handed to onTextInputFocusChange; setFocused is ignored and isFocused just reports the outer
     * focused field.
     */
    private final GuiEventListener textInputOwner = new GuiEventListener() {
        public void setFocused(boolean f) {}
        public boolean isFocused() { return focused; }
    };

    // widths[k] = advance width of the first k code points; offsets[k] = their char index.
    // Both have value.codePointCount + 1 entries.
    private int[] offsets = {0};
    private float[] widths = {0};
    /**
     * Both start as null, so the first measure always rebuilds, even for an empty value.
     */
    private String measuredValue;
    private Object measuredKey;

    public DungeonsTextField(int maxLength) { this.maxLength = maxLength; }

    public String value() { return value; }
    public int caret() { return caret; }

    /**
     * Takes the text as given, without the control-character filtering or maxLength cap that
     * insert applies; the caret moves to the end and scroll restarts at zero.
     */
    public void setValue(String v) {
        value = v;
        caret = value.length();
        allSelected = false;
        scroll = 0f;
    }

    /**
     * Minecraft is notified only on an unfocused-to-focused transition; selectAll has no effect on
     * an empty value.
     */
    public void focus(boolean selectAll) {
        if (!focused) {
            Minecraft.getInstance().onTextInputFocusChange(textInputOwner, true);
        }
        focused = true;
        allSelected = selectAll && !value.isEmpty();
        caret = value.length();
        blinkStart = DungeonsAnim.millis();
    }

    public void blur() {
        if (focused) {
            Minecraft.getInstance().onTextInputFocusChange(textInputOwner, false);
        }
        focused = false;
        allSelected = false;
    }

    // --- editing -----------------------------------------------------------------

    private void insert(String s) {
        StringBuilder clean = new StringBuilder();
        // Drops code points below 32, DEL and other ISO controls, so pasted tabs and newlines
        // simply disappear.
        s.codePoints().filter(cp -> cp >= 32 && cp != 127 && !Character.isISOControl(cp))
                .forEach(clean::appendCodePoint);
        if (allSelected) { value = ""; caret = 0; allSelected = false; }
        String add = clean.toString();
        // Room is counted in UTF-16 chars, not code points: with maxLength 10, an 8-char value and
        // "abc" pasted, room is 2 and only "ab" goes in.
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (add.length() > room) {
            // don't cut a surrogate pair in half
            if (Character.isHighSurrogate(add.charAt(room - 1))) room--;
            add = add.substring(0, room);
        }
        value = value.substring(0, caret) + add + value.substring(caret);
        caret += add.length();
        blinkStart = DungeonsAnim.millis();
    }

    /** Returns true if the text field consumed the code point. */
    public boolean charTyped(int codePoint) {
        if (!focused) return false;
        insert(new String(Character.toChars(codePoint)));
        return true;
    }

    /**
     * Step one code point left or right, clamped to the range 0 to value length.
     */
    private int prev(int i) { return i <= 0 ? 0 : value.offsetByCodePoints(i, -1); }
    private int next(int i) { return i >= value.length() ? value.length() : value.offsetByCodePoints(i, 1); }

    /** Returns true if the key was consumed. */
    public boolean keyPressed(int key, boolean ctrl) {
        if (!focused) return false;
        blinkStart = DungeonsAnim.millis();
        KeyboardHandler cb = Minecraft.getInstance().keyboardHandler;
        if (ctrl) {
            switch (key) {
                // Copy and cut act only when everything is selected, since there is no partial
                // selection, but the key is consumed either way.
                case GLFW.GLFW_KEY_A: allSelected = !value.isEmpty(); return true;
                case GLFW.GLFW_KEY_C: if (allSelected) cb.setClipboard(value); return true;
                case GLFW.GLFW_KEY_X:
                    if (allSelected) { cb.setClipboard(value); setValue(""); }
                    return true;
                // Pasting goes through insert, so filtering, the length cap and selection
                // replacement all apply.
                case GLFW.GLFW_KEY_V: insert(cb.getClipboard()); return true;
                default: break;
            }
        }
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE:
                if (allSelected) setValue("");
                else if (caret > 0) {
                    int from = ctrl ? wordStart(caret) : prev(caret);
                    value = value.substring(0, from) + value.substring(caret);
                    caret = from;
                }
                return true;
            case GLFW.GLFW_KEY_DELETE:
                if (allSelected) setValue("");
                else if (caret < value.length()) value = value.substring(0, caret) + value.substring(next(caret));
                return true;
            case GLFW.GLFW_KEY_LEFT:
                // With everything selected the arrow collapses the caret to the start or end
                // instead of moving from it.
                caret = allSelected ? 0 : (ctrl ? wordStart(caret) : prev(caret));
                allSelected = false;
                return true;
            case GLFW.GLFW_KEY_RIGHT:
                caret = allSelected ? value.length() : (ctrl ? wordEnd(caret) : next(caret));
                allSelected = false;
                return true;
            case GLFW.GLFW_KEY_HOME:
                caret = 0; allSelected = false; return true;
            case GLFW.GLFW_KEY_END:
                caret = value.length(); allSelected = false; return true;
            default:
                // Unhandled keys return false so the caller can still act on them.
                return false;
        }
    }

    /**
     * Only the plain space counts as a separator: in "foo bar" with the caret at 7 this returns 4,
     * and in "foo " with the caret at 4 it returns 0.
     */
    private int wordStart(int from) {
        int i = from;
        while (i > 0 && value.charAt(i - 1) == ' ') i--;
        while (i > 0 && value.charAt(i - 1) != ' ') i--;
        return i;
    }

    /**
     * Mirror of wordStart: in "foo bar" with the caret at 3, it skips the space and then "bar",
     * returning 7.
     */
    private int wordEnd(int from) {
        int i = from;
        while (i < value.length() && value.charAt(i) == ' ') i++;
        while (i < value.length() && value.charAt(i) != ' ') i++;
        return i;
    }

    // --- layout ------------------------------------------------------------------

    private void measure(DungeonsCanvas c, DungeonsFonts.Role role, float cap) {
        Object key = c.measureKey(role, cap);
        if (value.equals(measuredValue) && key.equals(measuredKey)) return;
        int n = value.codePointCount(0, value.length());
        offsets = new int[n + 1];
        widths = new float[n + 1];
        float w = 0;
        int i = 0;
        // widths[k] is the width before the k-th code point; for "aé" with advances 5 and 6,
        // offsets become {0,1,2} and widths {0,5,11}.
        for (int k = 0; k < n; k++) {
            int cp = value.codePointAt(i);
            offsets[k] = i;
            widths[k] = w;
            w += c.advance(cp, role, cap);
            i += Character.charCount(cp);
        }
        offsets[n] = value.length();
        widths[n] = w;
        measuredValue = value;
        measuredKey = key;
    }

    /** Index of the last code-point boundary whose char offset is <= charIndex. */
    private int boundary(int charIndex) {
        int lo = 0, hi = offsets.length - 1;
        while (lo < hi) {
            // Rounding mid up keeps lo = mid progressing; with offsets {0,1,3} (an emoji at 1),
            // charIndex 2 yields 1.
            int mid = (lo + hi + 1) >>> 1;
            if (offsets[mid] <= charIndex) lo = mid; else hi = mid - 1;
        }
        return lo;
    }

    /** Click at x (already made local to the text area): place the caret under it. */
    public void click(DungeonsCanvas c, DungeonsFonts.Role role, float cap, float localX) {
        measure(c, role, cap);
        allSelected = false;
        // Converts to content coordinates, then picks the nearest boundary; on a tie the earlier
        // one wins because of the strict comparison.
        float x = localX + scroll;
        int best = 0;
        float bestDist = Float.MAX_VALUE;
        for (int k = 0; k < widths.length; k++) {
            float d = Math.abs(widths[k] - x);
            if (d < bestDist) { bestDist = d; best = k; }
        }
        caret = offsets[best];
        blinkStart = DungeonsAnim.millis();
    }

    public void draw(DungeonsCanvas c, int x, int cy, int w, DungeonsFonts.Role role, float cap,
                     int color, String placeholder, int placeholderColor) {
        float capH = c.capHeight(role, cap);
        if (value.isEmpty() && !focused) {
            c.textMid(c.trim(placeholder, role, cap, w), role, cap, x, cy, placeholderColor);
            return;
        }
        measure(c, role, cap);
        // Clamps the caret to the value and snaps it back to the start of a code point if it sits
        // inside a surrogate pair.
        int caretIndex = boundary(Math.min(caret, value.length()));
        caret = offsets[caretIndex];
        float caretX = widths[caretIndex];
        float total = widths[widths.length - 1];
        // keep the caret in view (with a small trailing edge reserved for it)
        if (caretX - scroll > w - 2) scroll = caretX - w + 2;
        if (caretX - scroll < 0) scroll = caretX;
        // Keeps scroll from exposing empty space past the text end; text narrower than the field
        // always gets scroll 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - w + 2)));

        int top = Math.round(cy - capH / 2 - 2), bottom = Math.round(cy + capH / 2 + c.descent(role, cap) + 1);
        c.scissor(x - 1, top - 1, x + w + 1, bottom + 1);

        if (allSelected && focused) {
            int sw = Math.round(total);
            // The highlight spans the whole text width, shifted by the current scroll.
            c.fill(Math.round(x - scroll), top, Math.round(x - scroll + sw), bottom, 0x806BB8D6);
        }

        // only the characters overlapping [scroll, scroll + w] are drawn,
        // plus one extra on each side; the scissor clips the rest.
        int first = Math.max(0, countBelow(scroll) - 1);
        int last = Math.min(widths.length - 1, countBelow(scroll + w) + 1);
        if (last > first) {
            c.textMid(value.substring(offsets[first], offsets[last]), role, cap, x - scroll + widths[first], cy, color);
        }

        // 530 ms phases, caret shown on even ones; it is hidden while everything is selected.
        if (focused && !allSelected && (DungeonsAnim.millis() - blinkStart) / 530 % 2 == 0) {
            int cx = Math.round(x + caretX - scroll);
            c.fill(cx, Math.round(cy - capH / 2 - 1), cx + 1, Math.round(cy + capH / 2 + 1), DungeonsTheme.CARET);
        }
        // Pairs with the scissor above; the placeholder path returns before any scissor is opened.
        c.endScissor();
    }

    /** Number of boundaries whose width is <= limit (boundary widths are sorted). */
    private int countBelow(float limit) {
        int lo = 0, hi = widths.length;
        while (lo < hi) { int mid = (lo + hi) >>> 1; if (widths[mid] <= limit) lo = mid + 1; else hi = mid; }
        return lo;
    }
}
