/*
 * Owns one lazily created key mapping in its own registered category, registers it with ModKeys as
 * a chord, and on each tick opens the config list for every queued click. tick does nothing until
 * create has run, because it returns early while the mapping is null.
 */
package com.ixrolio.dungeonconfig.client;

import com.ixrolio.dungeonconfig.api.ModKeys;
import com.ixrolio.dungeonconfig.client.screen.DungeonConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * The key that opens the list of configs, registered as a chord through {@link ModKeys}.
 */
public final class ConfigKey {
    public static final String NAME = "key.dungeonconfig.open";

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("dungeonconfig",
    		"dungeonconfig"));

    private static KeyMapping key;

    private ConfigKey() {
    }

    /**
     * Creates the binding on the first call and returns the same one afterwards.
     */
    public static KeyMapping create() {
        if (key == null) {
            key = new KeyMapping(NAME, InputConstants.Type.KEYBOARD, 14, CATEGORY);
            // The chord is registered together with creation, so repeated create calls never
            // register it twice.
            ModKeys.chord(key, 224);
        }
        return key;
    }

    /**
     * Drains the presses queued for this tick.
     */
    public static void tick() {
        if (key == null) return;
        while (key.consumeClick()) open();
    }

    private static void open() {
        Minecraft mc = Minecraft.getInstance();
        // A click while any screen is showing is consumed and ignored; the list opens with no
        // parent only from the game view.
        if (mc.gui.screen() != null) return;
        mc.gui.setScreen(DungeonConfigScreen.list(null));
    }
}
