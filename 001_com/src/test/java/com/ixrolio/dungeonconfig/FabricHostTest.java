/*
 * Starts a Fabric dedicated server and a Fabric client as two game processes, each in its own
 * folder under the JUnit temp directory, and checks them through their log lines. The first test
 * waits for both sides to report the mod's entry points and then checks that each side wrote
 * dungeonconfig's config file. The second test gives each side a different synctest config file
 * and connects the client to the server. It checks that the server's values apply while connected,
 * that the client's own file is never rewritten, and that the client's values return after
 * disconnecting and in singleplayer.
 */
package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The Fabric client and dedicated server from the launcher, and the sync between them. */
class FabricHostTest {
    /**
     * The field is not static, so JUnit gives each test method a fresh directory and the two tests
     * never see each other's config files.
     */
    @TempDir
    Path dir;

    @Test
    void clientAndServerStartWithDungeonConfig() {
        // Port 0 lets the server pick a free port. The try block closes the client first and then
        // the server, so the file checks below run only after both processes are shut down.
        try (GameProcess server = GameProcess.start(dir.resolve("server"), "fabric", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "fabric", "client")) {
            server.await("Entry point main: com.ixrolio.dungeonconfig.fabric.DungeonConfigFabric");
            server.await("Listening on ");
            client.await("Entry point main: com.ixrolio.dungeonconfig.fabric.DungeonConfigFabric");
            client.await("Entry point client: com.ixrolio.dungeonconfig.fabric.client.DungeonConfigFabricClient");
            client.await("Entry point modmenu: com.ixrolio.dungeonconfig.fabric.ModMenuIntegration");
            client.await("Title screen");
        }
        assertTrue(Files.isRegularFile(dir.resolve("server/config/dungeonconfig/dungeonconfig.json5")));
        assertTrue(Files.isRegularFile(dir.resolve("client/config/dungeonconfig/dungeonconfig.json5")));
    }

    @Test
    void serverValuesApplyOnlyWhileConnectedToADedicatedServer() throws Exception {
        Path serverFile = dir.resolve("server/config/synctest/synctest.json5");
        Path clientFile = dir.resolve("client/config/synctest/synctest.json5");
        Files.createDirectories(serverFile.getParent());
        Files.createDirectories(clientFile.getParent());
        Files.writeString(serverFile, "{ \"motd\": \"server motd\" }");
        Files.writeString(clientFile, "{ \"motd\": \"client motd\" }");
        try (GameProcess server = GameProcess.start(dir.resolve("server"), "fabric", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "fabric", "client")) {
            // The capture group takes the digits after the loopback address, which is the port the
            // server actually bound for "--port 0".
            String port = server.await("Listening on 127\\.0\\.0\\.1:(\\d+)").group(1);
            client.await("Title screen");
            // The client file is read before connecting so it can be compared afterwards, which
            // shows the server's values were applied without being written into the client's file.
            String ownFile = Files.readString(clientFile);

            client.send("connect 127.0.0.1:" + port);
            client.await("synctest: motd=server motd for Player limit=9");
            assertEquals(ownFile, Files.readString(clientFile));

            client.send("disconnect");
            // The trailing space ends the motd value, so a longer value that only starts with
            // "client motd" cannot match.
            client.await("synctest: motd=client motd ");

            client.send("singleplayer");
            client.await("Joined the singleplayer world");
            // Singleplayer also receives the sync payload, yet the next line expects the client's
            // own motd: only a dedicated server's values take effect.
            client.await("Payload received: dungeonconfig:sync");
            client.await("synctest: motd=client motd ");
        }
    }
}
