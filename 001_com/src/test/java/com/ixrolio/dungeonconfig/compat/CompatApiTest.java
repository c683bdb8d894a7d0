/*
 * Calls the night-config-style and NeoForge-style facades as a ported mod would, with one static
 * temp game folder set before the tests. The first test loads an old TOML through
 * CommentedFileConfig, which imports and renames it, then corrects it against a ConfigSpec and
 * saves to a JSON5 file under config/nightmod/. The second builds a ModConfigSpec with nested push
 * and pop groups, attaches it to a DungeonConfig and checks that ranges, restart types,
 * categories, sections and choice lists carry over to its values.
 */
package com.ixrolio.dungeonconfig.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.ModConfigSpec;
import com.ixrolio.dungeonconfig.api.RestartType;
import com.ixrolio.dungeonconfig.compat.nightconfig.CommentedFileConfig;
import com.ixrolio.dungeonconfig.compat.nightconfig.ConfigSpec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The night-config-style and NeoForge-style APIs, called as a mod ported to them would. */
class CompatApiTest {
    @TempDir
    static Path gameDir;

    enum Mode { FAST, SLOW }

    @BeforeAll
    static void useTempGameDir() {
        // Runs before either test, so the old TOML, the new JSON5 and the spec's file all sit
        // under this folder.
        System.setProperty("standin.gameDir", gameDir.toString());
    }

    @Test
    void commentedFileConfigImportsTheOldTomlAndItsSpecCorrectsIt() throws Exception {
        Path old = gameDir.resolve("config/nightmod.toml");
        Files.createDirectories(old.getParent());
        Files.writeString(old, """
                [general]
                speed = 8
                name = "x"
                mode = "fast"
                """);
        // The builder is given the old TOML's path; load imports it and renames it with .migrated.
        CommentedFileConfig config = CommentedFileConfig.builder(old).build();
        config.load();
        assertTrue(Files.exists(old.resolveSibling("nightmod.toml.migrated")));
        assertEquals(8, (int) config.<Integer>get("general.speed"));
        // getOrElse returns the fallback 9 for a path the file does not hold.
        assertEquals(9, config.getOrElse("general.missing", 9));

        ConfigSpec spec = new ConfigSpec();
        spec.defineInRange("general.speed", 3, 0, 5);
        spec.defineInList("general.name", "a", List.of("a", "b"));
        spec.defineEnum("general.mode", Mode.SLOW);
        spec.define("general.flag", true);
        List<String> changes = new ArrayList<>();
        // correct reports each change to the listener and returns how many there were: speed 8 is
        // over 5 and name x is not in the list, so both go to their defaults, and the missing flag
        // is added, giving 3.
        int corrected = spec.correct(config, (action, path, before, after) -> changes.add(action + " " + String.join(".", path) + " " + after));
        assertEquals(3, corrected);
        assertEquals(List.of("REPLACE general.speed 3", "REPLACE general.name a", "ADD general.flag true"), changes);
        // "fast" is a valid Mode name, so the enum value is left as it is and is not counted.
        assertEquals(Mode.FAST, config.getEnum("general.mode", Mode.class));
        assertTrue(spec.isCorrect(config));

        config.set("general.speed", 4);
        config.setComment("general.speed", "How fast");
        config.save();
        String saved = Files.readString(gameDir.resolve("config/nightmod/nightmod.json5"));
        // The dotted path is kept as one quoted key in the JSON5 file, with the comment set above
        // it.
        assertTrue(saved.contains("  // How fast\n  \"general.speed\": 4"), saved);
    }

    @Test
    void modConfigSpecEntriesCarryTheirShapeIntoTheConfig() throws Exception {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // push opens a group: video becomes the category, and quality below it the section; pop(2)
        // closes both, so name sits at the top level.
        builder.push("video");
        // comment and gameRestart are given before define and are carried by the fps value it
        // creates.
        ModConfigSpec.IntValue fps = builder.comment("Frames per second").gameRestart().defineInRange("fps", 60, 30, 144);
        builder.push("quality");
        ModConfigSpec.EnumValue<Mode> mode = builder.worldRestart().defineEnum("mode", Mode.SLOW);
        builder.pop(2);
        ModConfigSpec.ConfigValue<String> name = builder.defineInList("name", "a", List.of("a", "b"));
        ModConfigSpec spec = builder.build();

        DungeonConfig config = DungeonConfig.builder("specmod").noAppearance().spec(spec).build();
        config.load();
        assertTrue(spec.isLoaded());
        // getEntry finds fps by its bare name and mode by its full dotted path.
        assertSame(fps, spec.getEntry("fps"));
        assertSame(mode, spec.getEntry("video.quality.mode"));
        assertEquals(144, fps.getMax());
        assertEquals(RestartType.GAME, fps.getRestartType());
        assertEquals(RestartType.WORLD, mode.getRestartType());
        assertEquals("video", fps.getCategory());
        assertEquals("quality", mode.getSection());
        assertEquals(List.of("a", "b"), name.getChoices());

        // "c" is not among the choices, so set keeps "a" and the file never holds "c".
        name.set("c");
        assertEquals("a", name.get());
        fps.set(90);
        // spec.save writes through to the attached config's file, which then holds 90.
        assertTrue(spec.save());
        assertTrue(Files.readString(config.file()).contains("\"fps\": 90"));
        assertFalse(Files.readString(config.file()).contains("\"name\": \"c\""));
    }
}
