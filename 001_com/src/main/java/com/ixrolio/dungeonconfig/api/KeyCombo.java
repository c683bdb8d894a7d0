package com.ixrolio.dungeonconfig.api;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A key binding: the main keys, any mouse buttons, and the modifier keys that go with them.
 *
 * @param keys           the non-modifier glfw keys
 * @param mouseButtons   the mouse buttons
 * @param modifiers      the required modifiers as {@link #SHIFT} | {@link #CTRL} | {@link #ALT} | {@link #SUPER}
 */
public record KeyCombo(List<Integer> keys, List<Integer> mouseButtons, int modifiers) {

    public static final int NO_MODIFIERS = 0;
    public static final int SHIFT = 1;
    public static final int CTRL = 2;
    public static final int ALT = 4;
    public static final int SUPER = 8;

    /** The combo nothing is bound to. */
    public static final KeyCombo NONE = new KeyCombo(List.of(), List.of(), NO_MODIFIERS);

    public KeyCombo(@Nullable List<Integer> keys, @Nullable List<Integer> mouseButtons, int modifiers) {
        this.keys = keys == null ? List.of() : List.copyOf(keys);
        this.mouseButtons = mouseButtons == null ? List.of() : List.copyOf(mouseButtons);
        this.modifiers = modifiers & (SHIFT | CTRL | ALT | SUPER);
    }

    /** A single keyboard key plus the modifiers held with it. */
    public static KeyCombo key(int key, int modifiers) {
        return new KeyCombo(List.of(key), List.of(), modifiers);
    }

    /** A single mouse button plus the modifiers held with it. */
    public static KeyCombo mouse(int button, int modifiers) {
        return new KeyCombo(List.of(), List.of(button), modifiers);
    }

    /** Builds a combo from key and mouse button arrays; a null array counts as empty. */
    public static KeyCombo of(@Nullable int[] keys, @Nullable int[] mouseButtons, int modifiers) {
        return new KeyCombo(toList(keys), toList(mouseButtons), modifiers);
    }

    private static List<Integer> toList(@Nullable int[] values) {
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int v : values) {
                list.add(v);
            }
        }
        return list;
    }

    public int[] keyArray() {
        return keys.stream().mapToInt(Integer::intValue).toArray();
    }

    public int[] mouseArray() {
        return mouseButtons.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Whether anything is bound: a main key or a mouse button. */
    public boolean isBound() {
        return !keys.isEmpty() || !mouseButtons.isEmpty();
    }

    /** Whether this combo requires {@code modifier}. */
    public boolean has(int modifier) {
        return (modifiers & modifier) != 0;
    }
}
