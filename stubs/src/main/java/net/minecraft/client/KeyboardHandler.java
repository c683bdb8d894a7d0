/*
 * Stand-in for Minecraft's KeyboardHandler: the keys and typed characters the window reports, handed
 * to the open screen, or to the key mappings while no screen is open; and the clipboard.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key went up (action 0), down (1) or repeated (2). */
    public void keyPress(long window, int action, KeyEvent event) {
        InputConstants.Key key = InputConstants.getKey(event);
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            if (action == RELEASE) screen.keyReleased(event);
            else screen.keyPressed(event);
        } else {
            if (action == PRESS) KeyMapping.click(key);
            KeyMapping.set(key, action != RELEASE);
        }
    }

    public void charTyped(long window, CharacterEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(event);
    }

    public void setClipboard(String text) {
        clipboard = text;
    }

    public String getClipboard() {
        return clipboard;
    }
}
