/*
 * Writes an old JSON5 file and an old TOML file straight into config/, builds a config told to
 * migrate from both, and checks the result of the first load. The values are pulled in and saved
 * to the new file under config/oldmod/, and the old files are renamed with .migrated. Where both
 * old files hold a key, the JSON5 value wins: speed comes out 9, not the TOML's 2.
 */
package com.ixrolio.dungeonconfig.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Values come over from a mod's old JSON5 and TOML files on a fresh install. */
class LegacyImportTest {
    @TempDir
    static Path gameDir;

    @Test
    void oldFilesAreImportedAndRenamedAfterTheSave() throws Exception {
        // Set inside the test, before the builder runs, so the migration looks in this folder.
        System.setProperty("standin.gameDir", gameDir.toString());
        Path config = gameDir.resolve("config");
        Files.createDirectories(config);
        // bar_scale sits in a "display" object yet fills the barScale entry of category Display,
        // as the assertions below check.
        Files.writeString(config.resolve("oldmod.json5"), """
                // old settings
                { "display": { "bar_scale": 3, "label": "from json", }, "speed": 9 }
                """);
        Files.writeString(config.resolve("oldmod-common.toml"), """
                [general]
                speed = 2
                legacyName = true
                [display]
                label = "from toml"
                """);

        // migrateKey maps the TOML path general.legacyName, whose name matches no entry, onto the
        // entry enabled.
        DungeonConfig cfg = DungeonConfig.builder("oldmod").noAppearance()
                .migrateFrom("oldmod.json5", "oldmod-common.toml")
                .migrateKey("general.legacyName", "enabled")
                .build();
        ConfigEntry<Integer> scale = cfg.addInt("barScale", "Display", 1, 1, 5, "Bar scale");
        ConfigEntry<String> label = cfg.addString("label", "Display", "none", "Label");
        ConfigEntry<Integer> speed = cfg.addInt("speed", "General", 1, 1, 10, "Speed");
        ConfigEntry<Boolean> enabled = cfg.addBoolean("enabled", "General", false, "Enabled");
        cfg.load();

        assertEquals(3, scale.getValue());
        assertEquals("from json", label.getValue());
        assertEquals(9, speed.getValue());
        assertTrue(enabled.getValue());
        String saved = Files.readString(config.resolve("oldmod/oldmod.json5"));
        // The migrated values are in the new file, including enabled, which came only through the
        // key mapping.
        assertTrue(saved.contains("\"barScale\": 3") && saved.contains("\"enabled\": true"), saved);
        // The old JSON5 is moved aside under the .migrated suffix rather than left in place.
        assertFalse(Files.exists(config.resolve("oldmod.json5")));
        assertTrue(Files.exists(config.resolve("oldmod.json5.migrated")));
        assertTrue(Files.exists(config.resolve("oldmod-common.toml.migrated")));
    }
}
