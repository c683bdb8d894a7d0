/*
 * Starts a NeoForge dedicated server and client from the launcher, each in its own game folder,
 * and checks what they print. The first test checks that both sides construct the
 * DungeonConfigNeoForge mod and write the default dungeonconfig.json5. The second seeds a
 * different neosynctest file on each side. It then follows the motd the client prints as it
 * connects, disconnects and opens a singleplayer world.
 */
package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The NeoForge client and dedicated server from the launcher, and the sync between them. */
class NeoForgeHostTest {
    @TempDir
    Path dir;

    @Test
    void clientAndServerStartWithDungeonConfigAndItsModMetadata() {
        try (GameProcess server = GameProcess.start(dir.resolve("server"), "neoforge", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "neoforge", "client")) {
            server.await("Mod constructed: com.ixrolio.dungeonconfig.neoforge.DungeonConfigNeoForge");
            server.await("Listening on ");
            // Printed by NeoSyncTestMod's constructor: dungeonconfig's metadata read through
            // DcPlatform, whether its icon opened, and the game folder's name, here "client".
            client.await("platform: Dungeon Config \\| 1.0.0 \\| ixrolio \\| All-Rights-Reserved \\| icon true \\| client");
            client.await("Mod constructed: com.ixrolio.dungeonconfig.neoforge.DungeonConfigNeoForge");
            client.await("Title screen");
        }
        assertTrue(Files.isRegularFile(dir.resolve("server/config/dungeonconfig/dungeonconfig.json5")));
        assertTrue(Files.isRegularFile(dir.resolve("client/config/dungeonconfig/dungeonconfig.json5")));
    }

    @Test
    void serverValuesApplyOnlyWhileConnectedToADedicatedServer() throws Exception {
        Path serverFile = dir.resolve("server/config/neosynctest/neosynctest.json5");
        Path clientFile = dir.resolve("client/config/neosynctest/neosynctest.json5");
        Files.createDirectories(serverFile.getParent());
        Files.createDirectories(clientFile.getParent());
        Files.writeString(serverFile, "{ \"motd\": \"server motd\" }");
        Files.writeString(clientFile, "{ \"motd\": \"client motd\" }");
        try (GameProcess server = GameProcess.start(dir.resolve("server"), "neoforge", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "neoforge", "client")) {
            // The server was started on port 0, so the port it actually took is read from its log
            // line before the client connects.
            String port = server.await("Listening on 127\\.0\\.0\\.1:(\\d+)").group(1);
            client.await("Title screen");
            String ownFile = Files.readString(clientFile);

            client.send("connect 127.0.0.1:" + port);
            // The server's motd has passed through NeoSyncTestMod's sync filter, which appends the
            // player's name and forces limit to 9 although neither file sets a limit.
            client.await("neosynctest: motd=server motd for Player limit=9");
            // Server values reach the client without being written into the client's own file.
            assertEquals(ownFile, Files.readString(clientFile));

            client.send("disconnect");
            // The pattern stops at the space after the motd, so only the client's own motd is
            // checked, not the limit.
            client.await("neosynctest: motd=client motd ");

            client.send("singleplayer");
            // The sync payload still arrives in singleplayer, yet the client keeps its own motd.
            client.await("Payload received: dungeonconfig:sync");
            client.await("neosynctest: motd=client motd ");
        }
    }
}
