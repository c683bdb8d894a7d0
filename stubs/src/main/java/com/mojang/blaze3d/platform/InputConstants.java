/*
 * Stand-in for Minecraft's InputConstants: keys by type and code, and the keys that are held.
 * KEYBOARD keys are SDL scancodes (Esc 41, K 14, LCtrl 224...), KEYSYM keys are GLFW key codes
 * (the numbering of KeyEvent.key() and the KEY_* constants), MOUSE keys are button numbers. A key
 * has the same name ("key.keyboard.k") in both keyboard numberings.
 */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class InputConstants {
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();
    /** Key names by SDL scancode and by GLFW key code. */
    private static final Map<Integer, String> SCANCODE_NAMES = new HashMap<>();
    private static final Map<Integer, String> KEYSYM_NAMES = new HashMap<>();
    /** The GLFW key code of each scancode. */
    private static final Map<Integer, Integer> KEYSYM_OF = new HashMap<>();

    static {
        for (int i = 0; i < 26; i++) name(String.valueOf((char) ('a' + i)), 4 + i, 'A' + i);
        for (int i = 0; i < 9; i++) name(String.valueOf(i + 1), 30 + i, '1' + i);
        name("0", 39, '0');
        String[] named = {"enter", "escape", "backspace", "tab", "space", "minus", "equal", "left.bracket", "right.bracket", "backslash"};
        int[] glfw = {257, 256, 259, 258, 32, 45, 61, 91, 93, 92};
        for (int i = 0; i < named.length; i++) name(named[i], 40 + i, glfw[i]);
        name("semicolon", 51, 59);
        name("apostrophe", 52, 39);
        name("grave.accent", 53, 96);
        name("comma", 54, 44);
        name("period", 55, 46);
        name("slash", 56, 47);
        name("caps.lock", 57, 280);
        for (int i = 0; i < 12; i++) name("f" + (i + 1), 58 + i, 290 + i);
        String[] nav = {"insert", "home", "page.up", "delete", "end", "page.down", "right", "left", "down", "up"};
        int[] navGlfw = {260, 268, 266, 261, 269, 267, 262, 263, 264, 265};
        for (int i = 0; i < nav.length; i++) name(nav[i], 73 + i, navGlfw[i]);
        name("keypad.enter", 88, 335);
        String[] mods = {"left.control", "left.shift", "left.alt", "left.win", "right.control", "right.shift", "right.alt", "right.win"};
        int[] modsGlfw = {341, 340, 342, 343, 345, 344, 346, 347};
        for (int i = 0; i < mods.length; i++) name(mods[i], 224 + i, modsGlfw[i]);
    }

    private static void name(String name, int scancode, int keysym) {
        SCANCODE_NAMES.put(scancode, name);
        KEYSYM_NAMES.put(keysym, name);
        KEYSYM_OF.put(scancode, keysym);
    }

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSUPER = 347;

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

    /** Forgets the held keys, as a window that lost the focus sees none of their releases. */
    public static void releaseAll() {
        DOWN.clear();
    }

    /** The keyboard key of a key event: its scancode. */
    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.scancode());
    }

    /** The scancode of the key with this name ("key.keyboard.k" or just "k"), or -1. */
    public static int scancode(String name) {
        String bare = name.startsWith("key.keyboard.") ? name.substring(13) : name;
        for (Map.Entry<Integer, String> e : SCANCODE_NAMES.entrySet()) {
            if (e.getValue().equals(bare)) return e.getKey();
        }
        return -1;
    }

    /** The GLFW key code of the key with this scancode, or -1. */
    public static int keysym(int scancode) {
        return KEYSYM_OF.getOrDefault(scancode, -1);
    }

    /** The key a saved name ("key.keyboard.k", "key.mouse.4") stands for. */
    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key != null) return key;
        try {
            if (name.startsWith("key.mouse.")) return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
            if (name.startsWith("key.keyboard.")) {
                int code = scancode(name);
                if (code >= 0) return Type.KEYBOARD.getOrCreate(code);
                String rest = name.substring(13);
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

        private @Nullable String name(int code) {
            return switch (this) {
                case KEYBOARD -> SCANCODE_NAMES.get(code);
                case KEYSYM -> KEYSYM_NAMES.get(code);
                case MOUSE -> null;
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
            String known = type.name(value);
            if (value < 0) name = "key.keyboard.unknown";
            else if (type == Type.MOUSE) name = "key.mouse." + (value + 1);
            else if (known != null) name = "key.keyboard." + known;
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
