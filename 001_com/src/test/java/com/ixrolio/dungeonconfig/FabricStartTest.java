/*
 * Runs the Fabric main entry point inside the test JVM with the standin.gameDir property pointing
 * at a temp folder, then reads the written config file to check its JSON5 header, one commented
 * entry and the presence of each menu look key, and checks that the sync payload has a clientbound
 * play codec registered.
 */
package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrolio.dungeonconfig.fabric.DungeonConfigFabric;
import com.ixrolio.dungeonconfig.network.SyncPayload;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric main entry point loads dungeonconfig's own config and writes its file. */
class FabricStartTest {
    /**
     * Static, so the one directory is shared by the whole class.
     */
    @TempDir
    static Path gameDir;

    @Test
    void onInitializeWritesTheOwnConfig() throws Exception {
        // Set before onInitialize so that the config file is written under gameDir, where the next
        // lines read it.
        System.setProperty("standin.gameDir", gameDir.toString());
        new DungeonConfigFabric().onInitialize();

        String text = Files.readString(gameDir.resolve("config/dungeonconfig/dungeonconfig.json5"));
        assertTrue(text.startsWith("// Dungeon Config configuration\n// This file uses JSON5 syntax"), text);
        assertTrue(text.contains("  // Show the Dungeon Configs button next to Singleplayer on the title screen\n  \"titleScreenButton\": true"), text);
        // Only the key and the separator after it are checked; the default values are not.
        for (String key : new String[] {"menuBackground", "menuBackgroundBlurPercent", "menuBackgroundDimPercent", "menuBackgroundFps", "menuMusic", "menuMusicVolumePercent"}) {
            assertTrue(text.contains("\"" + key + "\": "), key);
        }
        // Fabric's registry returns null for an id with no registered codec, so a non-null result
        // shows that onInitialize registered the sync payload.
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(SyncPayload.TYPE.id()));
    }
}
