/*
 * Registers a one-entry config for ownscreen plus a config screen factory of its own, which
 * returns an anonymous Screen titled "Own Screen". With this, the mods list opens that screen and
 * not one built from the config.
 */
package com.ixrolio.dungeonconfig.testmod;

import com.ixrolio.dungeonconfig.api.DungeonConfig;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Test input: a mod with a DungeonConfig and a config screen of its own. */
@Mod("ownscreen")
public final class OwnScreenTestMod {
    static final DungeonConfig CONFIG = DungeonConfig.builder("ownscreen").noAppearance().build();

    public OwnScreenTestMod(ModContainer container) {
        CONFIG.addBoolean("enabled", "General", true, "Enabled");
        CONFIG.load();
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new Screen(Component.literal("Own Screen")) { });
    }
}
