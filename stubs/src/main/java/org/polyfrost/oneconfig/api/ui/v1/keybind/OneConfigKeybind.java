/*
 * Stand-in for OneConfig's OneConfigKeybind (another mod, org.polyfrost): a key combination, its keys, mouse
 * buttons and modifier bits; no keys or buttons is null.
 */
package org.polyfrost.oneconfig.api.ui.v1.keybind;

import org.jetbrains.annotations.Nullable;

public final class OneConfigKeybind {
    private int @Nullable [] keyCodes;
    private int @Nullable [] mouseBtns;
    private byte mods;

    public OneConfigKeybind(int @Nullable [] keyCodes, int @Nullable [] mouseBtns, byte mods) {
        this.keyCodes = keyCodes;
        this.mouseBtns = mouseBtns;
        this.mods = mods;
    }

    public int @Nullable [] getKeyCodes() {
        return keyCodes;
    }

    public int @Nullable [] getMouseBtns() {
        return mouseBtns;
    }

    public byte getMods() {
        return mods;
    }

    public void setKeyCodes(int @Nullable [] keyCodes) {
        this.keyCodes = keyCodes;
    }

    public void setMouseBtns(int @Nullable [] mouseBtns) {
        this.mouseBtns = mouseBtns;
    }

    public void setMods(byte mods) {
        this.mods = mods;
    }

    /** A new keybind with these keys, buttons and modifiers. */
    public OneConfigKeybind copyWith(int @Nullable [] keyCodes, int @Nullable [] mouseBtns, byte mods) {
        return new OneConfigKeybind(keyCodes, mouseBtns, mods);
    }
}
