/*
 * What the common code asks of the loader it runs on: where configs and a world's data are kept.
 */
package com.ixrolio.almanac.platform.services;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public interface IPlatformHelper {
    /** The game's config directory. */
    Path getConfigDirectory();

    /** Almanac's folder inside the world the server runs. */
    Path getWorldDataDirectory(MinecraftServer server);
}
