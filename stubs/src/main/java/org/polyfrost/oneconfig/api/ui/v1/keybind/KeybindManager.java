/*
 * Stand-in for OneConfig's KeybindManager (another mod, org.polyfrost): the keybinds mods register, in order.
 */
package org.polyfrost.oneconfig.api.ui.v1.keybind;

import java.util.ArrayList;
import java.util.List;

public final class KeybindManager {
    private static final List<OneConfigKeybind> KEYBINDS = new ArrayList<>();

    private KeybindManager() {
    }

    public static synchronized void register(OneConfigKeybind keybind) {
        KEYBINDS.add(keybind);
    }

    /** Puts {@code next} in the place of {@code old}; nothing happens when {@code old} isn't registered. */
    public static synchronized void replace(OneConfigKeybind old, OneConfigKeybind next) {
        int index = KEYBINDS.indexOf(old);
        if (index >= 0) KEYBINDS.set(index, next);
    }
}
