/*
 * Static facade for other mods: it queues command registrations into a shared list and returns the
 * config and world-data directories from the platform service.
 */
package com.ixrolio.almanac;

import com.ixrolio.almanac.platform.Services;
import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

public class AlmanacAPI {
    @Deprecated public static boolean pickedItems = false;

    /**
     * Appends to the list that CommonClass.registerCommands replays, in order; duplicates are kept
     * and would run twice.
     */
    public static void addCommandRegistration(Consumer<CommandDispatcher<CommandSourceStack>> registration) {
        Constants.COMMAND_REGISTRATIONS.add(registration);
    }

    public static Path getConfigDirectory() {
        return Services.PLATFORM.getConfigDirectory();
    }

    public static Path getWorldDataDirectory(MinecraftServer server) {
        return Services.PLATFORM.getWorldDataDirectory(server);
    }
}
