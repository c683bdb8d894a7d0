/*
 * Declares another mod's config through the DungeonConfig API and checks how it moves between
 * memory and its JSON5 file under config/<modid>/. Each test builds a config under its own mod id,
 * so the tests never share a file in the single static temp folder. Entries are added first and
 * load comes after them, so the first load can write a file holding every entry's default. The
 * tests cover hand edits that use JSON5 syntax, clamping, validators, a broken file being set
 * aside, values that wait for a restart, and registry filters.
 */
package com.ixrolio.dungeonconfig.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Another mod's config, declared through the API and kept in its JSON5 file. */
class ConfigApiTest {
    @TempDir
    static Path gameDir;

    enum Mode { FAST, SLOW }

    @BeforeAll
    static void useTempGameDir() {
        // Must run before any config loads, because every file path checked below is resolved
        // under this folder.
        System.setProperty("standin.gameDir", gameDir.toString());
    }

    @Test
    void handEditedFileIsReadBackClampedAndKeepsUnknownKeys() throws Exception {
        DungeonConfig config = DungeonConfig.builder("editedmod").noAppearance().build();
        ConfigEntry<Boolean> flag = config.addBoolean("flag", "General", true, "A flag");
        ConfigEntry<Integer> count = config.addInt("count", "General", 5, 0, 10, "A count");
        ConfigEntry<String> name = config.addString("name", "Names", "x", "A name");
        ConfigEntry<Mode> mode = config.add(new ConfigEntry<>("mode", "A mode", "General", Mode.FAST, Mode.class));
        // A raw List given String as its element type, so the edited list reads back as strings.
        ConfigEntry<List> names = config.add(new ConfigEntry<>("names", "Some names", "Names", List.of("a"), List.class)).withElementType(String.class);
        // With no file present, this first load writes one holding the defaults, each key preceded
        // by its comment line with two-space indent, as the next assertion shows.
        config.load();
        Path file = gameDir.resolve("config/editedmod/editedmod.json5");
        assertTrue(Files.readString(file).contains("  // A count\n  \"count\": 5,"));

        // The hand edit uses an unquoted key, comments holding commas and braces, trailing commas,
        // a lowercase enum name, an out-of-range count and a key that matches no entry.
        Files.writeString(file, """
                // edited by hand
                {
                  flag: false, // a comment, with a comma
                  "count": 15,
                  /* block, comment */ "name": "y,}",
                  "mode": "slow",
                  "names": ["b", "c",],
                  "extra": {"kept": true,},
                }
                """);
        config.load();
        assertFalse(flag.getValue());
        // 15 is above the max of 10, so the value is clamped to 10 rather than refused.
        assertEquals(10, count.getValue());
        assertEquals("y,}", name.getValue());
        // The file says "slow" and the entry holds SLOW, so the enum name matches without regard
        // to case.
        assertEquals(Mode.SLOW, mode.getValue());
        assertEquals(List.of("b", "c"), names.getValue());

        assertTrue(config.save());
        String saved = Files.readString(file);
        // The unknown "extra" object survives the save, re-indented, and the clamped count 10 is
        // written back.
        assertTrue(saved.contains("\"extra\": {\n    \"kept\": true\n  }"), saved);
        assertTrue(saved.contains("\"count\": 10,"), saved);
    }

    @Test
    void rejectedValuesAreRefusedAndABrokenFileIsSetAside() throws Exception {
        DungeonConfig config = DungeonConfig.builder("brokenmod").noAppearance().build();
        // The validator refuses odd numbers, so setValue(3) leaves the default 4 in place.
        ConfigEntry<Integer> even = config.addInt("even", "General", 4, 0, 100, "An even number")
                .withValidator(v -> ((Integer) v) % 2 == 0);
        even.setValue(3);
        assertEquals(4, even.getValue());

        Path file = gameDir.resolve("config/brokenmod/brokenmod.json5");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{ \"even\": 7 }");
        // 7 lies in range but fails the validator, so the file's text is kept unchanged in a .bad
        // sibling and a new file holding the current value 4 is written.
        config.load();
        assertEquals(4, even.getValue());
        assertEquals("{ \"even\": 7 }", Files.readString(file.resolveSibling("brokenmod.json5.bad")));
        assertTrue(Files.readString(file).contains("\"even\": 4"));

        Files.writeString(file, "{ not json");
        // Text that does not parse also leaves the value at 4, and reload does not throw.
        config.reload();
        assertEquals(4, even.getValue());
    }

    @Test
    void gameRestartEntryKeepsItsValueUntilRestart() throws Exception {
        DungeonConfig config = DungeonConfig.builder("restartmod").noAppearance().build();
        ConfigEntry<Integer> size = config.addInt("size", "General", 1, 1, 8, "Needs a restart").withRestart(RestartType.GAME);
        config.load();
        assertEquals(1, size.getValue());
        // With RestartType.GAME the new value is only pending: getValue still gives 1, yet save
        // writes 2 to the file.
        size.setValue(2);
        assertEquals(1, size.getValue());
        assertTrue(size.isRestartPending());
        assertTrue(config.save());
        assertTrue(Files.readString(gameDir.resolve("config/restartmod/restartmod.json5")).contains("\"size\": 2"));
    }

    @Test
    void registryFilterTypedForValuesOrForIdsListsOnlyTheIdsItAccepts() {
        // A registry of three integers, 1 to 3, under the ids test:n1 to test:n3.
        MappedRegistry<Integer> numbers = new MappedRegistry<>(ResourceKey.createRegistryKey(Identifier.parse("test:numbers")));
        for (int i = 1; i <= 3; i++) Registry.register(numbers, Identifier.parse("test:n" + i), i);
        // The cast decides what the filter tests: a Predicate over values keeps 2 and 3, while a
        // Predicate over id strings keeps only test:n1; the ids come back in registration order.
        ConfigEntry<String> big = new ConfigEntry<>("big", "", "General", "", String.class).withRegistry(numbers)
                .withRegistryFilter((Predicate<Integer>) n -> n > 1);
        assertEquals(List.of("test:n2", "test:n3"), big.getRegistryIds());
        ConfigEntry<String> first = new ConfigEntry<>("first", "", "General", "", String.class).withRegistry(numbers)
                .withRegistryFilter((Predicate<String>) id -> id.endsWith("1"));
        assertEquals(List.of("test:n1"), first.getRegistryIds());
    }
}
