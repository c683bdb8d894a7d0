package com.ixrolio.dungeonconfig.testmod;

import com.ixrolio.dungeonconfig.api.DungeonConfig;

import net.fabricmc.api.ClientModInitializer;

/** Test input: another mod whose screen has the menu look entries and no fireflies (its metadata is made by MenuLookTest). */
public final class LookTestMod implements ClientModInitializer {
    static final DungeonConfig CONFIG = DungeonConfig.builder("looktest").noFireflies().build();

    @Override
    public void onInitializeClient() {
        CONFIG.load();
    }
}
