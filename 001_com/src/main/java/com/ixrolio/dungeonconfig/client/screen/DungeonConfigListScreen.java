/*
 * Adds no behaviour; its own type distinguishes the root config list, and its package-private
 * constructor limits creation to this package.
 */
package com.ixrolio.dungeonconfig.client.screen;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

// Marks the root list of configs as its own screen class.
public final class DungeonConfigListScreen extends DungeonConfigScreen {
    DungeonConfigListScreen(@Nullable Screen parent) {
        super(parent);
    }
}
