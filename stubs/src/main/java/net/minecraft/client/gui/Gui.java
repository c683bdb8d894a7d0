/*
 * Stand-in for Minecraft's Gui: holds the screen that is open, if any.
 */
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    private @Nullable Screen screen;

    public @Nullable Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
    }
}
