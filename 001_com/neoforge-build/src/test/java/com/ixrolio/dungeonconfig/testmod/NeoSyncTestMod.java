/*
 * Declares neosynctest's config: a synced string motd and a server-owned int limit in 0..100 with
 * default 3. The constructor loads the file and installs a sync filter that rewrites the values
 * each player is sent. It also prints a platform line of dungeonconfig's metadata, which
 * NeoForgeHostTest matches. print reports the motd and limit currently in force.
 */
package com.ixrolio.dungeonconfig.testmod;

import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.platform.DcPlatform;

import java.io.IOException;
import java.io.InputStream;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/** Test input: a NeoForge mod with a synced and a server-owned entry; prints what DcPlatform says of dungeonconfig. */
@Mod("neosynctest")
public final class NeoSyncTestMod {
    static final DungeonConfig CONFIG = DungeonConfig.builder("neosynctest").noAppearance().build();
    static final ConfigEntry<String> MOTD = CONFIG.addString("motd", "General", "default motd", "Synced").synced();
    static final ConfigEntry<Integer> LIMIT = CONFIG.addInt("limit", "General", 3, 0, 100, "Server owned").serverOwned();

    public NeoSyncTestMod(IEventBus modBus) throws IOException {
        CONFIG.load();
        CONFIG.syncFilter((player, json) -> {
            // Appends " for " and the player's name to the motd sent, so "server motd" sent to
            // Player becomes "server motd for Player".
            json.addProperty("motd", json.get("motd").getAsString() + " for " + player.getName().getString());
            // Sends limit 9 to every player, whatever the server's own value.
            json.addProperty("limit", 9);
        });
        // try-with-resources closes the icon stream; a missing icon is null, which is allowed here
        // and printed as false.
        try (InputStream icon = DcPlatform.openModIcon("dungeonconfig")) {
            System.out.println("platform: " + DcPlatform.modName("dungeonconfig") + " | " + DcPlatform.modVersion("dungeonconfig")
                    + " | " + DcPlatform.modAuthors("dungeonconfig") + " | " + DcPlatform.modLicense("dungeonconfig")
                    + " | icon " + (icon != null) + " | " + DcPlatform.gameDirectory().getFileName());
        }
    }

    static void print() {
        System.out.println("neosynctest: motd=" + MOTD.getValue() + " limit=" + LIMIT.getValue());
    }
}
