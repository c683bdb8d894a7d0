package com.ixrolio.almanac.testmod;

import com.ixrolio.almanac.AlmanacAPI;
import com.ixrolio.almanac.Constants;
import com.ixrolio.almanac.config.AlmanacConfig;
import com.ixrolio.almanac.config.ConfigEntry;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.common.Mod;

/**
 * Test input: a mod that hands Almanac a reloadable config of its own and queues a command through
 * AlmanacAPI; the command replies with the blacklist Almanac's config holds and this mod's setting.
 */
@Mod("almanactest")
public final class AlmanacTestMod {
    static final class Settings {
        String greeting = "hello";
    }

    static final Settings SETTINGS = new Settings();

    public AlmanacTestMod() {
        Constants.CONFIG_ENTRIES.put("testconfig", new ConfigEntry<>(AlmanacAPI.getConfigDirectory().resolve("almanactest.json"), SETTINGS));
        AlmanacAPI.addCommandRegistration(dispatcher -> dispatcher.register(Commands.literal("almanactest").executes(context -> {
            context.getSource().sendSuccess(() -> Component.literal("almanactest: blacklist=" + AlmanacConfig.BLACKLIST_ITEMS.get()
                    + " greeting=" + SETTINGS.greeting), false);
            return 1;
        })));
    }
}
