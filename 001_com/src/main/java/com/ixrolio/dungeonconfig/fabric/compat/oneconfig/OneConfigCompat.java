package com.ixrolio.dungeonconfig.fabric.compat.oneconfig;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.client.ExternalConfigs;

import net.fabricmc.loader.api.FabricLoader;

/**
 * OneConfig integration. Only registers the bridge when OneConfig is loaded,
 * and logs instead of failing when its API doesn't match.
 */
public final class OneConfigCompat {

    private OneConfigCompat() {
    }

    public static void init() {
        if (!FabricLoader.getInstance().isModLoaded("oneconfig")) return;
        try {
            ExternalConfigs.register(OneConfigBridge::collect);
            DungeonConfigMod.LOGGER.info("[DungeonConfig] OneConfig found: its configs are listed on the Dungeon Configs page");
        } catch (LinkageError e) {
            DungeonConfigMod.LOGGER.error("[DungeonConfig] This OneConfig version isn't supported, its configs won't be listed", e);
        }
    }
}
