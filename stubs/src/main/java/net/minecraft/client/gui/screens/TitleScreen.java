/*
 * Stand-in for Minecraft's TitleScreen: the menu the client starts on.
 */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatableWithFallback("narrator.screen.title", "Title Screen"));
    }
}
