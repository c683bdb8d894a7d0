/*
 * Stand-in for Minecraft's InputConstants: keys by type and code. Keyboard keys are SDL scancodes
 * (Esc 41, K 14, LCtrl 224...), mouse keys are button numbers; keys that are held are tracked here.
 */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();
    private static final String[] NAMES = new String[232];

    static {
        for (int i = 0; i < 26; i++) NAMES[4 + i] = String.valueOf((char) ('a' + i));
        for (int i = 0; i < 9; i++) NAMES[30 + i] = String.valueOf(i + 1);
        NAMES[39] = "0";
        String[] named = {"enter", "escape", "backspace", "tab", "space", "minus", "equal", "left.bracket", "right.bracket", "backslash"};
        for (int i = 0; i < named.length; i++) NAMES[40 + i] = named[i];
        NAMES[51] = "semicolon";
        NAMES[52] = "apostrophe";
        NAMES[53] = "grave.accent";
        NAMES[54] = "comma";
        NAMES[55] = "period";
        NAMES[56] = "slash";
        NAMES[57] = "caps.lock";
        for (int i = 0; i < 12; i++) NAMES[58 + i] = "f" + (i + 1);
        String[] nav = {"insert", "home", "page.up", "delete", "end", "page.down", "right", "left", "down", "up"};
        for (int i = 0; i < nav.length; i++) NAMES[73 + i] = nav[i];
        String[] mods = {"left.control", "left.shift", "left.alt", "left.win", "right.control", "right.shift", "right.alt", "right.win"};
        for (int i = 0; i < mods.length; i++) NAMES[224 + i] = mods[i];
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_BACKSPACE = 42;
    public static final int KEY_DELETE = 76;
    public static final int KEY_LSHIFT = 225;
    public static final int KEY_RSUPER = 231;

    private InputConstants() {
    }

    /** Whether the keyboard key with this scancode is held. */
    public static boolean isKeyDown(int scancode) {
        return DOWN.contains(scancode);
    }

    /** Records a keyboard key going down or up, as the window reports it. */
    public static void setKeyDown(int scancode, boolean down) {
        if (down) DOWN.add(scancode);
        else DOWN.remove(scancode);
    }

    /** The key a saved name ("key.keyboard.k", "key.mouse.4") stands for. */
    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key != null) return key;
        try {
            if (name.startsWith("key.mouse.")) return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
            if (name.startsWith("key.keyboard.")) {
                String rest = name.substring(13);
                for (int code = 0; code < NAMES.length; code++) {
                    if (rest.equals(NAMES[code])) return Type.KEYBOARD.getOrCreate(code);
                }
                return rest.equals("unknown") ? UNKNOWN : Type.KEYBOARD.getOrCreate(Integer.parseInt(rest));
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("keyboard"),
        KEYBOARD("keyboard"),
        MOUSE("mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> {
                Key key = new Key(this, c);
                if (this != KEYSYM || c < 0) {
                    synchronized (BY_NAME) {
                        BY_NAME.putIfAbsent(key.getName(), key);
                    }
                }
                return key;
            });
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            if (value < 0) name = "key.keyboard.unknown";
            else if (type == Type.MOUSE) name = "key.mouse." + (value + 1);
            else if (type == Type.KEYBOARD && value < NAMES.length && NAMES[value] != null) name = "key.keyboard." + NAMES[value];
            else name = "key." + type.prefix + "." + value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** "K", "Left Control", "Button 4": the last part of the name, words capitalised. */
        public Component getDisplayName() {
            String[] words = name.substring(("key." + type.prefix + ".").length()).split("\\.");
            StringBuilder out = new StringBuilder(type == Type.MOUSE ? "Button " : "");
            for (String word : words) {
                if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') out.append(' ');
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.translatableWithFallback(name, out.toString());
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
