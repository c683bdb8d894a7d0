/*
 * Runs the Fabric client in a temporary game folder and drives the config screens by sending input
 * commands and reading the drawn screen back as text lines. Every test starts through start(),
 * which waits for the title screen. The tests check layout, list contents, search, editing and the
 * save prompts, and several also read the json5 files left in the folder afterwards. row() and
 * widget() turn the screen text into the labels on one row or a widget's bounds. The tests rely on
 * the test mods' entries and defaults, such as screentest's Range of 5 and synctest's motd.
 */
package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.GameProcess.find;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/**
 * The config screens on the Fabric client, driven as a player drives them: the title-screen button, Mod Menu,
 * the config list and a mod's own screen (the test mod's config, testmod.ScreenTestMod).
 */
class ConfigScreensTest {
    /**
     * A new temporary folder for each test, so every game starts without config files from other
     * tests.
     */
    @TempDir
    Path dir;

    @Test
    void titleScreenButtonOpensTheListUntilItIsTurnedOff() throws Exception {
        try (GameProcess game = start()) {
            List<String> title = game.screenText();
            int[] singleplayer = widget(title, "Singleplayer");
            int[] button = widget(title, "Dungeon Configs");
            // The button sits 4 pixels right of Singleplayer's right edge, on the same row: a
            // Singleplayer at x 100 with width 200 puts it at x 304.
            assertEquals(singleplayer[0] + singleplayer[2] + 4, button[0]);
            assertEquals(singleplayer[1], button[1]);
            // Clicks 10 pixels inside the button's top-left corner.
            game.send("mouse click " + (button[0] + 10) + " " + (button[1] + 10));
            game.await("Screen: DungeonConfigListScreen \"Dungeon Configs\"");

            game.click(game.screenText(), "Dungeon Config");
            game.await("Screen: DungeonConfigScreen \"Dungeon Config Settings\"");
            // Turns the option off; Enter then saves before two Escapes back out through the
            // settings screen and the list.
            game.click(game.screenText(), "Title Screen Button");
            game.send("key enter");
            game.send("key escape");
            game.send("key escape");
            game.await("Screen: TitleScreen");
            List<String> after = game.screenText();
            assertNotNull(widget(after, "Singleplayer"));
            // With the option off, the title screen draws no Dungeon Configs button.
            assertNull(widget(after, "Dungeon Configs"));
        }
        assertTrue(Files.readString(dir.resolve("config/dungeonconfig/dungeonconfig.json5")).contains("\"titleScreenButton\": false"));
    }

    @Test
    void modMenuOpensTheListForDungeonConfigAndTheirOwnScreenForOtherMods() {
        try (GameProcess game = start()) {
            game.send("modmenu");
            game.await("Mod Menu: dungeonconfig \\(Dungeon Config\\)");
            game.await("Mod Menu: synctest \\(Sync Test\\)");
            game.send("modmenu dungeonconfig");
            game.await("Screen: DungeonConfigListScreen \"Dungeon Configs\"");
            game.send("modmenu synctest");
            game.await("Screen: DungeonConfigScreen \"Sync Test Settings\"");
            // row joins the texts on the Motd row, so the label and its default value read as one
            // string.
            assertEquals("Motd default motd", row(game.screenText(), "Motd"));
        }
    }

    @Test
    void listShowsTheModsSearchesThemAndOpensAnOptionFoundAmongAll() {
        try (GameProcess game = start()) {
            game.send("modmenu dungeonconfig");
            game.await("Screen: DungeonConfigListScreen");
            List<String> list = game.screenText();
            // Each row shows the mod's name and its count of settings, e.g. 7 for Dungeon Config.
            assertEquals("Dungeon Config 7 SETTINGS", row(list, "Dungeon Config"));
            assertEquals("Screen Test 9 SETTINGS", row(list, "Screen Test"));
            assertEquals("Sync Test 2 SETTINGS", row(list, "Sync Test"));
            for (String detail : List.of("DUNGEON CONFIG", "dungeonconfig", "1.0.0", "By ixrolio", "License: All-Rights-Reserved",
                    "Config files, config screens and server sync for other mods.")) {
                // Each detail must appear somewhere on the list screen; the message names the one
                // missing.
                assertNotNull(find(list, detail), detail);
            }

            game.click(list, "Search mods...");
            game.send("type sync test");
            List<String> mods = game.screenText();
            assertEquals("Sync Test 2 SETTINGS", row(mods, "Sync Test"));
            // The mod search leaves only matching mods in the list.
            assertNull(find(mods, "Dungeon Config"));
            assertNull(find(mods, "Screen Test"));

            game.click(mods, "Search all mod options...");
            game.send("type behave");
            game.send("key down");
            game.send("key right");
            List<String> options = game.screenText();
            assertNotNull(find(options, "SCREEN TEST"));
            assertNull(find(options, "Sync Test"));
            // Pressing Right on a found option must not edit it, so Mode still reads CALM.
            assertEquals("Mode CALM", row(options, "Mode"), "the list opens options, it doesn't change them");

            game.send("key enter");
            game.await("Screen: DungeonConfigScreen \"Screen Test Settings\"");
            List<String> mod = game.screenText();
            assertEquals("Mode CALM", row(mod, "Mode"));
            // The upper-case MODE heading appears only when the entry is selected.
            assertNotNull(find(mod, "MODE"), "the entry found is selected, so its details show");
        }
    }

    @Test
    void modScreenSearchesSwitchesTabsEditsEveryKindAndSaves() throws Exception {
        try (GameProcess game = start()) {
            game.send("modmenu screentest");
            game.await("Screen: DungeonConfigScreen \"Screen Test Settings\"");
            List<String> screen = game.screenText();
            game.click(screen, "Search options...");
            game.send("type night");
            screen = game.screenText();
            assertNotNull(find(screen, "SEARCH RESULTS"));
            assertEquals("Glow OFF", row(screen, "Glow"));
            assertEquals("Croak Key None", row(screen, "Croak Key"));
            // The search keeps only options matching "night", so Range is not among the results.
            assertNull(find(screen, "Range"));
            // Escape leaves the search, so the next reading shows every row again.
            game.send("key escape");

            screen = game.screenText();
            game.click(screen, "Glow");
            // find returns the x, y of the text "5", Range's starting value. Pressing 60 pixels to
            // its right lands on the track, and dragging to x 600 overshoots, so Range ends at 10.
            int[] range = find(screen, "5");
            game.send("mouse press " + (range[0] + 60) + " " + (range[1] + 2)); // on the slider's track, right of its value
            game.send("mouse drag 600 " + (range[1] + 2));                        // past its end
            game.send("mouse release 600 " + (range[1] + 2));
            game.click(screen, "hello");
            game.send("type howdy");
            game.send("key enter");
            game.click(screen, "#FF3366");
            game.send("type #00ff00");
            game.send("key enter");
            // Clicks still use the earlier reading's coordinates, which stay valid because the
            // rows haven't moved.
            game.click(screen, "hello");
            game.send("type nope");
            game.send("key escape"); // cancels the edit
            screen = game.screenText();
            assertEquals(List.of("Glow ON", "Range 10", "Greeting howdy", "Tint #00FF00"),
                    List.of(row(screen, "Glow"), row(screen, "Range"), row(screen, "Greeting"), row(screen, "Tint")));
            // Right-clicking Range returns it to 5, its starting value.
            game.click(screen, "Range", "right");
            assertEquals("Range 5", row(game.screenText(), "Range"));

            game.click(screen, "WORLD");
            assertEquals("Mode CALM", row(game.screenText(), "Mode"));
            game.send("key e"); // past the last tab: back to the first
            assertEquals("Glow ON", row(game.screenText(), "Glow"));
            // Q on the first tab wraps back to the last one, WORLD, where the rows edited next
            // are.
            game.send("key q");

            screen = game.screenText();
            game.click(screen, "CALM");
            game.click(game.screenText(), "FIERCE");
            game.click(screen, "minecraft:bucket");
            game.send("type magma");
            game.click(game.screenText(), "minecraft:magma_cream");
            // The list is edited as text: after typing, Home and Delete, the bone_meal suggestion
            // fills the emptied first item.
            game.click(screen, "[minecraft:bucket, minecraft:slime_ball]");
            game.send("type x, minecraft:slime_ball");
            game.send("key home");
            game.send("key delete"); // the first item is gone and the caret is before the comma
            game.click(game.screenText(), "minecraft:bone_meal");
            game.click(screen, "Lures");
            game.click(screen, "None");
            // Binds Croak Key to Ctrl+G; it is saved as GLFW key 71 (G) with modifier bit 2
            // (Ctrl).
            game.send("key ctrl+g");
            game.click(screen, "PURGE");
            // PURGE asks for confirmation, and only after Confirm does the mod print "screentest:
            // purged".
            game.click(game.screenText(), "Confirm");
            game.await("screentest: purged");
            game.click(screen, "About");
            screen = game.screenText();
            assertEquals(List.of("Mode FIERCE", "Bait minecraft:magma_cream", "Lures [minecraft:bone_meal, minecraft:slime_ball]", "Croak Key Ctrl + G", "About"),
                    List.of(row(screen, "Mode"), row(screen, "Bait"), row(screen, "Lures"), row(screen, "Croak Key"), row(screen, "About")));

            game.click(screen, "Save");
            assertNotNull(find(game.screenText(), "Settings saved"));
        }
        String saved = Files.readString(dir.resolve("config/screentest/screentest.json5"));
        // tint is stored as a signed ARGB int: #00FF00 at full alpha is 0xFF00FF00, which is
        // -16711936.
        for (String value : List.of("\"glow\": true", "\"range\": 5", "\"greeting\": \"howdy\"", "\"tint\": -16711936", "\"mode\": \"FIERCE\"",
                "\"bait\": \"minecraft:magma_cream\"", "\"keys\": [\n      71\n    ]", "\"modifiers\": 2")) {
            assertTrue(saved.contains(value), value + " in\n" + saved);
        }
    }

    @Test
    void modScreenAsksAboutRestartsAndUnsavedChanges() throws Exception {
        Path file = dir.resolve("config/screentest/screentest.json5");
        try (GameProcess game = start()) {
            game.send("modmenu dungeonconfig");
            game.await("Screen: DungeonConfigListScreen");
            game.click(game.screenText(), "Screen Test");
            game.await("Screen: DungeonConfigScreen \"Screen Test Settings\"");
            List<String> screen = game.screenText();
            // Hardcore needs a restart, so saving writes the file and then shows RESTART NEEDED.
            game.click(screen, "Hardcore");
            game.click(screen, "Save");
            List<String> restart = game.screenText();
            assertNotNull(find(restart, "RESTART NEEDED"));
            assertTrue(Files.readString(file).contains("\"hardcore\": true"));
            game.click(restart, "Understood");

            game.click(screen, "Glow");
            game.send("key escape");
            List<String> unsaved = game.screenText();
            assertNotNull(find(unsaved, "UNSAVED CHANGES"));
            // Keep Editing returns to the screen with the unsaved change still in place.
            game.click(unsaved, "Keep Editing");
            assertEquals("Glow ON", row(game.screenText(), "Glow"));

            game.send("key escape");
            // Discard drops Glow's change, so the file keeps false.
            game.click(unsaved, "Discard");
            game.await("Screen: DungeonConfigListScreen");
            assertTrue(Files.readString(file).contains("\"glow\": false"));
            List<String> list = game.screenText();
            game.click(list, "Search all mod options...");
            game.send("type glow");
            List<String> found = game.screenText();
            assertEquals("Glow OFF", row(found, "Glow"));

            // Clicking a found option opens its mod's screen.
            game.click(found, "Glow");
            game.await("Screen: DungeonConfigScreen \"Screen Test Settings\"");
            game.click(game.screenText(), "Glow");
            game.send("key escape");
            // Save and Exit writes the pending change and returns to the list.
            game.click(game.screenText(), "Save and Exit");
            game.await("Screen: DungeonConfigListScreen");
        }
        assertTrue(Files.readString(file).contains("\"glow\": true"));
    }

    private GameProcess start() {
        // The caller closes the game through try-with-resources.
        GameProcess game = GameProcess.start(dir, "fabric", "client");
        game.await("Title screen");
        return game;
    }

    /** The texts drawn on the row of {@code label}, left to right. */
    private static String row(List<String> screen, String label) {
        // Takes the y of the label's text. Every text at exactly that y is then sorted by its x
        // and joined with spaces.
        int y = find(screen, label)[1];
        return screen.stream().map(GameProcess.TEXT::matcher).filter(m -> m.matches() && Integer.parseInt(m.group(3)) == y)
                .sorted(Comparator.comparingInt(m -> Integer.parseInt(m.group(2)))).map(m -> m.group(1)).collect(Collectors.joining(" "));
    }

    /** A widget's x, y, width and height by its message; null if the screen has none. */
    private static int[] widget(List<String> screen, String message) {
        // Matches lines of the form "  widget <type> "<message>" at x,y wxh"; Pattern.quote keeps
        // the message literal.
        Pattern widget = Pattern.compile("^  widget \\S+ \"" + Pattern.quote(message) + "\" at (\\d+),(\\d+) (\\d+)x(\\d+)");
        for (String line : screen) {
            Matcher m = widget.matcher(line);
            // The first matching widget wins.
            if (m.find()) return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
        }
        return null;
    }
}
