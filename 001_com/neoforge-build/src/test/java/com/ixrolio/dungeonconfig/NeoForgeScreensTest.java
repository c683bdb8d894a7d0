/*
 * Drives the NeoForge client through its mods list and Dungeon Config's screens, using the test
 * mods as input. One test checks which screen each mod's entry opens: the config list for
 * dungeonconfig, a generated DungeonConfigScreen for neosynctest and the mod's own anonymous
 * screen for ownscreen. The other edits SpecTestMod's ModConfigSpec values in singleplayer and
 * checks the TOML files. It then reuses the same client folder against a fresh server to check
 * that server values are locked there.
 */
package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** NeoForge's mods list and the ModConfigSpec files of a NeoForge mod, shown and edited in the config list. */
class NeoForgeScreensTest {
    @TempDir
    Path dir;

    @Test
    void modsListOpensEachModsConfigScreen() {
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Title screen");
            client.send("mods");
            // The mods list must include specmod with its display name and version.
            client.await("specmod \"Spec Mod\" 2.0.0$");
            client.send("mods dungeonconfig");
            client.await("Screen: DungeonConfigListScreen \"Dungeon Configs\"");
            client.send("mods neosynctest");
            client.await("Screen: DungeonConfigScreen \"NeoForge Sync Test Settings\"");
            client.send("mods ownscreen");
            client.await("Screen: OwnScreenTestMod\\$1 \"Own Screen\"");
        }
    }

    @Test
    void modConfigSpecFilesAreEditedAndServerOnesLockedOnARemoteServer() throws Exception {
        try (GameProcess client = GameProcess.start(dir.resolve("client"), "neoforge", "client")) {
            client.await("Title screen");
            client.send("singleplayer");
            client.await("Joined the singleplayer world");
            clickPvp(client, "CLIENT", "Show HUD");
            // The server spec's nested push("rules").push("combat") shows as one "RULES / COMBAT"
            // heading.
            client.poll("screen text", "text \"RULES / COMBAT\"");
            client.send("key enter");
            client.poll("screen text", "text \"Settings saved\"");
        }
        // Both clicks flipped a default: showHud from true to false, and pvp from false to true,
        // with the SERVER values written under the client folder's serverconfig.
        assertTrue(Files.readString(dir.resolve("client/config/specmod-client.toml")).contains("showHud = false"));
        assertTrue(Files.readString(dir.resolve("client/serverconfig/specmod-server.toml")).contains("pvp = true"));

        try (GameProcess server = GameProcess.start(dir.resolve("server"), "neoforge", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "neoforge", "client")) {
            String port = server.await("Listening on 127\\.0\\.0\\.1:(\\d+)").group(1);
            client.await("Title screen");
            client.send("connect 127.0.0.1:" + port);
            client.await("Payload received: neoforge:config_file");
            // No CLIENT entry is clicked this time, only PVP; the server has already pushed its
            // config file.
            clickPvp(client);
            client.poll("screen text", "text \"World settings can't be changed while playing on a server");
        }
        // The server's own file keeps the default pvp = false, so the locked click changed nothing
        // there.
        assertTrue(Files.readString(dir.resolve("server/serverconfig/specmod-server.toml")).contains("pvp = false"));
    }

    /** Opens Spec Mod's screen from the config list, clicks {@code first} there, then PVP on its SERVER tab. */
    private static void clickPvp(GameProcess client, String... first) {
        client.send("mods dungeonconfig");
        client.await("Screen: DungeonConfigListScreen");
        client.click("Spec Mod");
        client.await("Screen: DungeonConfigScreen \"Spec Mod Settings\"");
        // With no texts given, the loop does nothing and the SERVER tab is opened at once.
        for (String text : first) client.click(text);
        client.click("SERVER");
        client.click("PVP");
    }
}
