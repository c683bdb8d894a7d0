/*
 * Runs a real game client through GameProcess, sending it text commands and waiting on lines of
 * its output, to check the key that opens the config list. The temp folder is an instance field,
 * so each test gets a fresh game folder and no saved binding carries from one test to the next.
 * The restart test runs two processes in turn on the same folder. assertScreen waits before asking
 * which screen is open, so a key that opens a screen late is still caught.
 */
package com.ixrolio.dungeonconfig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The config list's key: Ctrl+K in game, a chord bound in Controls > Key Binds and kept, held keys dropped on focus loss. */
class ConfigKeyTest {
    /**
     * Start of the binding's row label in the key binds list, used both to find the row and to
     * read its current chord.
     */
    private static final String ROW = "Dungeon Config / Open Dungeon Configs: ";

    @TempDir
    Path dir;

    @Test
    void ctrlKOpensTheListInGameButNotKAloneNorOverAnotherScreen() throws Exception {
        try (GameProcess game = inWorld()) {
            // K alone must not open the list.
            game.send("key k");
            assertScreen(game, "none");
            game.send("keybinds");
            game.await("^Screen: KeyBindsScreen");
            // Ctrl+K over another screen leaves that screen open.
            game.send("key ctrl+k");
            assertScreen(game, "KeyBindsScreen");
            game.send("key esc");
            game.await("^Screen: none");
            game.send("key ctrl+k");
            game.await("^Screen: DungeonConfigListScreen");
        }
    }

    @Test
    void chordRecordedInKeyBindsIsSavedAndOpensTheListAfterARestart() throws Exception {
        try (GameProcess game = GameProcess.start(dir, "fabric", "client")) {
            game.await("Title screen");
            game.send("keybinds");
            game.send("screen");
            // The row's position is read from the widget dump, and the click lands 5 pixels inside
            // it so the next key press rebinds it.
            Matcher row = game.await("widget KeyBindsList\\$Row \"" + ROW + "Ctrl \\+ K\" at (\\d+),(\\d+)");
            game.send("mouse click " + (Integer.parseInt(row.group(1)) + 5) + " " + (Integer.parseInt(row.group(2)) + 5));
            game.send("key ctrl+shift+j");
            game.send("screen");
            game.await(ROW + "Ctrl \\+ Shift \\+ J\"");
            game.send("key esc");
            game.await("^Screen: TitleScreen");
        }
        // The new chord is written to keys.txt in this exact line format.
        assertEquals("key.dungeonconfig.open=key.keyboard.j|224,225\n", Files.readString(dir.resolve("config/dungeonconfig/keys.txt")));

        try (GameProcess game = inWorld()) {
            game.send("key ctrl+k");
            // After the restart the old Ctrl+K does nothing, while the saved chord opens the list.
            assertScreen(game, "none");
            game.send("key ctrl+shift+j");
            game.await("^Screen: DungeonConfigListScreen");
        }
    }

    @Test
    void aCtrlReleasedOutsideTheWindowDoesNotMakeTheNextKAChord() throws Exception {
        try (GameProcess game = inWorld()) {
            // Ctrl is released while the window has no focus; K pressed afterwards must still
            // count as K alone.
            game.send("key press ctrl");
            game.send("focus lost");
            game.send("key release ctrl");
            game.send("focus gained");
            game.send("key k");
            assertScreen(game, "none");
        }
    }

    /**
     * Starts the client, joins singleplayer and waits until no screen is open, so keys go to the
     * world.
     */
    private GameProcess inWorld() {
        GameProcess game = GameProcess.start(dir, "fabric", "client");
        game.await("Title screen");
        game.send("singleplayer");
        game.await("Joined the singleplayer world");
        game.await("^Screen: none");
        return game;
    }

    /** After some ticks, the open screen is still the one named: no key opened another. */
    private static void assertScreen(GameProcess game, String screen) throws InterruptedException {
        // A fixed wait, because a screen opened a moment later would be missed if asked about at
        // once.
        Thread.sleep(300);
        game.send("screen");
        assertEquals(screen, game.await("^Screen: (\\w+)").group(1));
    }
}
