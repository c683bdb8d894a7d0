/*
 * NeoForge side of IPlatformHelper: FML's config directory, and a folder named after the mod inside
 * the server's world.
 */
package com.ixrolio.almanac.platform;

import com.ixrolio.almanac.Constants;
import com.ixrolio.almanac.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;

public class NeoForgePlatformHelper implements IPlatformHelper {
    @Override
    public Path getConfigDirectory() {
        return FMLPaths.CONFIGDIR.get();
    }

    @Override
    public Path getWorldDataDirectory(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(Constants.MOD_ID);
    }
}
