/*
 * Stand-in for Minecraft's Gui: holds the screen that is open, if any. Opening a screen removes the
 * one before it, then adds and lays out the new one at the window's GUI size. Closing the last screen
 * outside a world opens the title screen, as the game does. Each change is printed.
 */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.jetbrains.annotations.Nullable;

import standin.host.ClientHost;
import standin.host.Console;

public class Gui {
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen screen) {
        if (screen == null && minecraft.level == null && minecraft.getConnection() == null) screen = new TitleScreen();
        Screen old = this.screen;
        if (old != null && old != screen) old.removed();
        this.screen = screen;
        if (screen == null) {
            Console.out("Screen: none");
            return;
        }
        screen.added();
        screen.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        Console.out("Screen: " + ClientHost.describe(screen));
    }
}
