package com.ixrolio.almanac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** Almanac on the NeoForge stand-in, started from the launcher: its config, and /almanac reload from a player and a server console. */
class AlmanacHostTest {
    @TempDir
    Path dir;

    @Test
    void startsAndTakesTheBlacklistFromTheOldFileOnAFreshInstall() throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/almanac-nbtFix.json5"), "{ blacklist_settings: { blacklist: [\"mymod:*\", \"other:thing\"] } }");
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Mod constructed: com.ixrolio.almanac.Almanac");
            client.await("Almanac initialized");
            client.await("Title screen");
        }
        JsonObject config = JsonParser.parseString(Files.readString(dir.resolve("config/almanac/almanac.json5"))).getAsJsonObject();
        assertFalse(config.get("enableNbtFix").getAsBoolean());
        assertEquals(List.of("mymod:*", "other:thing"), config.getAsJsonArray("blacklistItems").asList().stream().map(e -> e.getAsString()).toList());
        assertTrue(Files.exists(dir.resolve("config/almanac-nbtFix.json5.migrated")));
    }

    @Test
    void reloadCommandListsCompletesAndReloadsConfigsForAPlayer() throws IOException {
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Title screen");
            client.send("singleplayer");
            client.await("Joined the singleplayer world");

            client.send("/almanac reload");
            client.await("^Available configs:$");
            client.await("^- almanac-platform \\(item blacklist & NBT toggle\\)$");
            client.await("^- testconfig$");
            client.send("suggest /almanac reload al");
            client.await("^Suggestions: almanac-platform$");
            client.send("suggest /almanac reload TE");
            client.await("^Suggestions: testconfig$");

            Files.writeString(dir.resolve("config/almanac/almanac.json5"), "{ enableNbtFix: true, blacklistItems: [\"new:item\"] }");
            client.send("/almanac reload almanac-platform");
            client.await("^Reloaded platform config \\(item blacklist cache cleared\\)$");
            Files.writeString(dir.resolve("config/almanactest.json"), "{ \"greeting\": \"changed\" }");
            client.send("/almanac reload testconfig");
            client.await("^Reloaded and repopulated config: testconfig$");
            client.send("/almanactest");
            client.await("^almanactest: blacklist=\\[new:item\\] greeting=changed$");

            client.send("/almanac reload nope");
            client.await("^Error reloading config: nope\\. Check the server logs for details\\.$");
        }
    }

    @Test
    void onADedicatedServerItsConsoleMayReloadButAPlayerBelowLevelThreeMayNot() {
        try (GameProcess server = GameProcess.start(dir.resolve("server"), "neoforge", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "neoforge", "client", "--op", "2")) {
            String port = server.await("Listening on 127\\.0\\.0\\.1:(\\d+)").group(1);
            client.await("Title screen");
            client.send("connect 127.0.0.1:" + port);
            client.await("Joined the server");
            client.send("/almanac reload");
            client.await("^Unknown command: almanac reload$");
            client.send("suggest /almanac r");
            client.await("^No suggestions$");

            server.send("/almanac reload");
            server.await("^Available configs:$");
        }
    }
}
