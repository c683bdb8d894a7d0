package com.ixrolio.dungeonconfig.compat.cloth;

import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;

import net.minecraft.client.gui.screens.Screen;

/**
 * The single place where a config becomes a screen: it builds the
 * DungeonConfig screen and nothing else.
 */
final class ClothScreens {

    private ClothScreens() {
    }

    static Screen create(Screen parent, DungeonConfig config) {
        return new DungeonConfigScreen(parent, config);
    }
}
