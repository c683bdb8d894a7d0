/*
 * Drives a Fabric client that has OneConfig, Mod Menu and a test mod installed, sending it text
 * commands and checking screens through their log output and screenshots. Every test begins with
 * start(), which writes the mod folders and waits for the title screen; startOnTheTree() also
 * opens the test mod's settings tree from the config list. The helpers are used in a fixed order:
 * open sends a command, then opened waits for the screen line plus a fixed 500 ms for the opening
 * animation. After that, shows requests a screen text dump and awaits each expected text in turn,
 * and at turns a drawn text into mouse coordinates.
 */
package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/**
 * OneConfig trees in the config list on the Fabric client, with OneConfig, Mod Menu and a mod using OneConfig
 * (testmod.OneConfigTestMod) installed as folders of their own.
 */
class OneConfigTest {
    /**
     * Opaque ARGB magenta. It paints the test mod's icon and is also matched exactly in
     * screenshots, so only unblended icon pixels are counted.
     */
    private static final int MAGENTA = 0xFFFF00FF;

    @TempDir
    Path dir;

    @Test
    void listShowsEachTreeWithItsModsCard() throws Exception {
        try (GameProcess game = start()) {
            open(game, "modmenu dungeonconfig", "DungeonConfigListScreen");
            game.send("mouse move " + at(game, "OC Test"));
            // The pause gives the hover card time to appear before its texts are read.
            Thread.sleep(400);
            shows(game, "OC TEST", "oneconfig:octest", "2.5.0", "A mod with OneConfig settings.", "14 SETTINGS");
            // The row icons are 16 pixels square; only the card's own icon covers more.
            BufferedImage shot = game.shot(dir.resolve("list.png"));
            // Every pixel of the frame is scanned for exact magenta. A 16 by 16 row icon gives at
            // most 256 such pixels, well under the 40 * 40 = 1600 the assertion needs, so only a
            // larger card icon can pass.
            int magenta = 0;
            for (int x = 0; x < shot.getWidth(); x++) {
                for (int y = 0; y < shot.getHeight(); y++) if (shot.getRGB(x, y) == MAGENTA) magenta++;
            }
            assertTrue(magenta > 40 * 40, magenta + " icon pixels");
            // Checks the whole log output so far.
            assertFalse(game.output().contains("Sync Test OneConfig"), "the tree of a mod with a DungeonConfig is listed");
            game.click("OC Test");
            opened(game, "DungeonConfigScreen \"OC Test Settings\"");
        }
    }

    @Test
    void propertiesShowAsTheBridgeMapsThem() throws Exception {
        try (GameProcess game = startOnTheTree()) {
            shows(game, "EXTRAS", "Fast Mode", "OFF", "Play Sound", "ON", "Volume", "4", "Count", "5", "Name", "Steve",
                    "Mode", "LOW", "Side", "LEFT", "Tint", "#FF336699", "Zoom Key", "Z", "Wipe Stats", "WIPE", "About",
                    "Words", "[a, b]", "Locked Option", "ON", "Extras", "ON", "Speed", "2.5", "HUD Layout", "OPEN IN ONECONFIG");
            // The output is checked for these names, so a hidden option that appears anywhere
            // fails the test.
            assertFalse(game.output().contains("Secret Option") || game.output().contains("Ghost Option"), "a hidden option is shown");

            // The expected order shows Locked Option still ON after the click, directly followed
            // by Extras.
            game.click("Locked Option");
            shows(game, "Locked Option", "ON", "Extras");
            game.click("WIPE");
            game.await("octest: wiped");
            game.send("mouse move " + at(game, "About"));
            Thread.sleep(400);
            shows(game, "ABOUT", "Made for tests.");
        }
    }

    @Test
    void editsAreSetOnThePropertiesAndSavedByOneConfig() throws Exception {
        try (GameProcess game = startOnTheTree()) {
            game.click("Fast Mode");
            // A key selects the row last drawn under the mouse (here for `screen text`), then Right steps its slider.
            game.send("mouse move " + at(game, "Volume"));
            // Ten pixels right of where "Steve" starts lies inside the value column. The Count and
            // Name text fields are clicked at this x with their own row's y.
            int column = game.find("Steve")[0] + 10;
            game.send("key down");
            game.send("key right");
            game.send("mouse click " + column + " " + game.find("Count")[1]);
            // Selecting everything first makes the typed text replace the field's value instead of
            // being appended to it.
            game.send("key ctrl+a");
            game.send("type 99");
            // The value 99 is refused, which is why the check below expects Count to be back at 5.
            game.send("key enter");
            game.send("mouse click " + column + " " + game.find("Name")[1]);
            game.send("key ctrl+a");
            game.send("type Alex");
            game.send("key enter");
            game.click("LOW");
            game.click("HIGH");
            game.click("Z");
            game.send("key ctrl+x");
            // The refused count is taken back.
            shows(game, "Fast Mode", "ON", "Play Sound", "Volume", "5", "Count", "5", "Name", "Alex", "Mode", "HIGH", "Zoom Key", "Ctrl + X");
            // The test waits for the reply to a later screen command so that the game has handled
            // Enter before the saved file is read.
            game.send("key enter");
            game.send("screen");
            game.await("^Screen: ");

            // Only these six keys are compared, so other entries that OneConfig writes to the file
            // don't affect the assertion.
            JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("game/config/octest.json"))).getAsJsonObject();
            JsonObject edited = new JsonObject();
            for (String key : List.of("fast", "volume", "count", "name", "mode", "zoom")) edited.add(key, saved.get(key));
            // Gson JsonElement equality compares structure, so key order and spacing in the saved
            // file don't matter. Volume 5 comes from the single Right step from 4.
            assertEquals(JsonParser.parseString("""
                    {"fast": true, "volume": 5, "count": 5, "name": "Alex", "mode": "high", "zoom": {"keyCodes": [88], "mods": 2}}"""), edited);
        }
    }

    @Test
    void screenOnlyCardOpensTheModsScreenAndOptionsOpenInOneConfig() throws Exception {
        try (GameProcess game = start()) {
            open(game, "modmenu dungeonconfig", "DungeonConfigListScreen");
            shows(game, "OWN SETTINGS SCREEN", "OC Hud");
            game.click("OC Hud");
            opened(game, ".*\"OC Test Own Screen\"");
            open(game, "modmenu dungeonconfig", "DungeonConfigListScreen");
            game.click("OC Test");
            opened(game, "DungeonConfigScreen \"OC Test Settings\"");
            game.click("OPEN IN ONECONFIG");
            // The dollar sign is escaped because the screen's nested class name is matched as a
            // regex.
            opened(game, "OneConfigUI\\$TreeScreen \"OC Test\"");
        }
    }

    /** The Fabric client with the test mod, OneConfig and Mod Menu, each in a class path folder of its own. */
    private GameProcess start() throws Exception {
        Path mod = dir.resolve("octest");
        Files.createDirectories(mod);
        Files.writeString(mod.resolve("fabric.mod.json"), """
                {"schemaVersion": 1, "id": "octest", "version": "2.5.0", "name": "OC Test Mod",
                 "description": "A mod with OneConfig settings", "icon": "icon.png",
                 "entrypoints": {"main": ["com.ixrolio.dungeonconfig.testmod.OneConfigTestMod"],
                                 "modmenu": ["com.ixrolio.dungeonconfig.testmod.OneConfigTestMod"]}}""");
        // The icon is 16 by 16 pixels, the row icon size that the pixel count in the first test
        // relies on.
        BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) icon.setRGB(x, y, MAGENTA);
        ImageIO.write(icon, "png", mod.resolve("icon.png").toFile());
        // OneConfig and Mod Menu get only an id and a version, just enough metadata to be loaded
        // as mods.
        for (String other : List.of("oneconfig", "modmenu")) {
            Files.createDirectories(dir.resolve(other));
            Files.writeString(dir.resolve(other).resolve("fabric.mod.json"),
                    "{\"schemaVersion\": 1, \"id\": \"" + other + "\", \"version\": \"1.0.0\"}");
        }
        // The three folders are passed as separate class path entries, together with the game
        // folder.
        GameProcess game = GameProcess.start(List.of(mod, dir.resolve("oneconfig"), dir.resolve("modmenu")),
                dir.resolve("game"), "fabric", "client");
        game.await("Title screen");
        return game;
    }

    /** {@link #start()}, then the tree's screen opened from the list. */
    private GameProcess startOnTheTree() throws Exception {
        GameProcess game = start();
        open(game, "modmenu dungeonconfig", "DungeonConfigListScreen");
        game.click("OC Test");
        opened(game, "DungeonConfigScreen \"OC Test Settings\"");
        return game;
    }

    /** Types a line that opens a screen, and waits for it as {@link #opened} does. */
    private static void open(GameProcess game, String line, String screen) throws InterruptedException {
        game.send(line);
        opened(game, screen);
    }

    /** Waits for the screen to open and for its opening animation to end. */
    private static void opened(GameProcess game, String screen) throws InterruptedException {
        // The caret anchors the match to the start of the "Screen: " line.
        game.await("^Screen: " + screen);
        Thread.sleep(500);
    }

    /** Where the open screen draws {@code text}, as "X Y" for a mouse command. */
    private static String at(GameProcess game, String text) {
        int[] at = game.find(text);
        return at[0] + " " + at[1];
    }

    /** Asserts that the open screen draws these texts, in this order. */
    private static void shows(GameProcess game, String... texts) {
        game.send("screen text");
        game.await("^Screen: ");
        // Pattern.quote makes texts such as "[a, b]" and "#FF336699" match literally rather than
        // as regex syntax.
        for (String text : texts) game.await("^  text \"" + Pattern.quote(text) + "\" at ");
    }
}
