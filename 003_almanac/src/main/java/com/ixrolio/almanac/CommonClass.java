/*
 * Loader-neutral startup that loads the config and queues the reload command, then later replays
 * every queued command registration onto a dispatcher.
 */
package com.ixrolio.almanac;

import com.ixrolio.almanac.command.ReloadCommand;
import com.ixrolio.almanac.config.AlmanacConfig;
import com.mojang.brigadier.CommandDispatcher;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;

public class CommonClass {
    public static void init() {
        AlmanacConfig.init();
        // Queued like any other registration, so /almanac exists only once registerCommands has
        // run.
        AlmanacAPI.addCommandRegistration(ReloadCommand::register);
        Constants.LOG.info("Almanac initialized");
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Runs in insertion order, and the copy-on-write list allows additions during this loop
        // without error.
        for (Consumer<CommandDispatcher<CommandSourceStack>> registration : Constants.COMMAND_REGISTRATIONS) {
            registration.accept(dispatcher);
        }
    }
}
