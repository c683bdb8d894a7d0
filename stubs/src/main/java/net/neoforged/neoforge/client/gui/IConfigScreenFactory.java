/*
 * Stand-in for NeoForge's IConfigScreenFactory: the extension point through which the mods list opens a
 * mod's config screen.
 */
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen parent);
}
