/*
 * Checks More Frogs' frog-drop and fluid rules end to end on a Fabric client: each test drives a
 * game process in a fresh temporary root by sending commands and awaiting regexes on its log, and
 * some also edit the config screen or the config file. The JEI test also reads a screenshot,
 * turning GUI coordinates into pixels with rgb and pixels at GUI scale 2. eat is the shared probe:
 * it summons prey at a fixed spot, has the named killer kill it, and matches the drops the game
 * reports.
 */
package com.ixrolio.morefrogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/**
 * The config, edited in its file or its screen, and the JEI frog-drops category built from its rules, in a
 * singleplayer world on the Fabric client.
 */
class FrogDropsTest {
    @TempDir
    Path dir;

    @Test
    void jeiShowsOneRecipePerVariantAndPreyWithEggsChancesAndAmountsAndDrawsItsPage() throws Exception {
        try (GameProcess game = GameProcess.start(dir, "fabric", "client")) {
            game.await("Title screen");
            game.send("jei");
            // Before a world is joined, JEI refuses to list anything.
            game.await("JEI is not running: join a world first");
            game.send("singleplayer");
            game.await("Joined the singleplayer world");
            game.send("jei");
            game.await("JEI started with 1 plugin\\(s\\): \\[morefrogs:jei_plugin\\]");
            game.await("JEI category morefrogs:frog_drops \"Frog Drops\": 176x48, icon morefrogs:overworld_frog_spawn_egg, 16 recipes$");
            game.send("jei morefrogs:frog_drops");
            // The inputs are hidden spawn eggs; the first output sits at 138,9, and a second
            // output (see recipe 7) sits at 156,9, 18 pixels further right.
            game.await("Recipe 1/16: inputs minecraft:frog_spawn_egg \\(invisible\\), minecraft:magma_cube_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:ochre_froglight at 138,9 \\[Chance: 100%; Amount: 1; Vanilla drop\\] \\| FrogStageWidget at 0,0; arrow at 105,8; "
                    + "text \"Temperate Frog eats .*\" in 176x9 at 0,39, colour ff404040, tooltip \"Temperate Frog eats entity.minecraft.magma_cube\"$");
            game.await("Recipe 2/16: .*minecraft:slime_spawn_egg \\(invisible\\) \\| outputs minecraft:slime_ball at 138,9 \\[Chance: 100%; Amount: 1; Vanilla drop\\]");
            game.await("Recipe 6/16: .* tooltip \"Cold Frog eats entity.minecraft.slime\"$");
            // "with overlay" appears only on outputs whose chance is below 100%: the magma block
            // at 100% has none, the magma cream at 70% has one.
            game.await("Recipe 7/16: inputs morefrogs:nether_frog_spawn_egg \\(invisible\\), minecraft:magma_cube_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:magma_block at 138,9 \\[Chance: 100%; Amount: 1\\], minecraft:magma_cream at 156,9 \\[Chance: 70%; Amount: 1\\] with overlay \\|");
            game.await("Recipe 12/16: inputs morefrogs:end_frog_spawn_egg .* outputs morefrogs:light_at_the_end at 138,9 \\[Chance: 40%; Amount: 1\\] with overlay .*\"Ender Frog eats");
            // The vanilla slime-ball drop is listed first, with its 0–2 range written using an en
            // dash, and the configured sculk drop second.
            game.await("Recipe 13/16: inputs morefrogs:overworld_frog_spawn_egg \\(invisible\\), minecraft:slime_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:slime_ball at 138,9 \\[Chance: 100%; Amount: 0–2; Vanilla drop\\], minecraft:sculk at 156,9 \\[Chance: 100%; Amount: 1\\] \\|");
            game.await("Recipe 16/16: .*\"Dusk and Dawn Frog eats entity.minecraft.slime\"$");

            game.send("jei show morefrogs:frog_drops 7");
            // Every pixel check below is offset from this on-screen origin of recipe 7.
            Matcher page = game.await("JEI page morefrogs:frog_drops recipe 7/16: the recipe at (\\d+),(\\d+)$");
            int x = Integer.parseInt(page.group(1)), y = Integer.parseInt(page.group(2));
            BufferedImage shot = game.shot(dir.resolve("page.png"));
            // A point three GUI pixels left of the recipe is taken as the background colour.
            int background = rgb(shot, x - 3, y + 20);
            int stage = rgb(shot, x + 10, y + 10);
            assertNotEquals(background, stage);
            // & 0xFF keeps the blue channel: the point on the frog must be bluer than the stage.
            assertTrue((rgb(shot, x + 24, y + 23) & 0xFF) > (stage & 0xFF), "the frog shaded on the stage (the stand-in has no 3D)");
            // This point falls inside the arrow, which is drawn at 105,8.
            assertNotEquals(background, rgb(shot, x + 110, y + 15), "the arrow");
            // This area is the label's 176x9 box at 0,39 from the recipe line.
            assertTrue(pixels(shot, x, y + 39, 176, 9, c -> c != background) > 0, "the label");
            // Both outputs show their item (the missing texture: no item pictures ship); only the 70% one has a chance overlay.
            assertTrue(pixels(shot, x + 138, y + 9, 16, 16, c -> c == 0xF800F8) > 0);
            assertTrue(pixels(shot, x + 156, y + 9, 16, 16, c -> c == 0xF800F8) > 0);
            // A green channel above 100 marks the overlay; the magenta 0xF800F8 has green 0, so
            // the texture alone never passes.
            assertEquals(0, pixels(shot, x + 138, y + 9, 16, 16, c -> (c >> 8 & 0xFF) > 100));
            assertTrue(pixels(shot, x + 156, y + 9, 16, 16, c -> (c >> 8 & 0xFF) > 100) > 0);
        }
    }

    /** The shot's colour at a GUI position (the GUI scale is 2). */
    private static int rgb(BufferedImage shot, int x, int y) {
        // For example, GUI point 10,5 reads device pixel 20,10; the mask drops alpha.
        return shot.getRGB(x * 2, y * 2) & 0xFFFFFF;
    }

    /** How many of the shot's pixels in a GUI area have a colour that passes. */
    private static int pixels(BufferedImage shot, int x, int y, int width, int height, IntPredicate colour) {
        int count = 0;
        // Device pixels are scanned, so a 16x16 GUI slot counts over 32x32 = 1024 pixels.
        for (int py = y * 2; py < (y + height) * 2; py++) {
            for (int px = x * 2; px < (x + width) * 2; px++) if (colour.test(shot.getRGB(px, py) & 0xFFFFFF)) count++;
        }
        return count;
    }

    @Test
    void resultsEditedInTheConfigScreenAndSavedAreTheRulesInForce() {
        try (GameProcess game = MoreFrogsWorldTest.world(dir)) {
            // Water next to super hot water turns the super hot water's spot into the configured
            // result, calcite at first.
            game.send("setblock 0 64 0 minecraft:water");
            game.send("setblock 1 64 0 morefrogs:super_hot_water");
            game.await("Block at 1, 64, 0: minecraft:calcite$");
            game.send("modmenu morefrogs");
            game.await("Screen: DungeonConfigScreen \"More Frogs Settings\"");
            // In the screen, the calcite entry is replaced by end_stone, found by typing part of
            // its name into the picker.
            game.click("minecraft:calcite");
            game.send("type end_st");
            game.click("minecraft:end_stone");
            game.click("Save");
            game.send("screen text");
            game.await("^  text \"Settings saved\"");
            game.send("setblock 0 64 3 minecraft:water");
            game.send("setblock 1 64 3 morefrogs:super_hot_water");
            // The same placement now gives end stone, so the saved value is in force without a
            // restart.
            game.await("Block at 1, 64, 3: minecraft:end_stone$");
        }
    }

    @Test
    void oneFrogDropRuleEditedInTheConfigScreenIsSavedAsThatRuleAndTheOthersStay() {
        try (GameProcess game = MoreFrogsWorldTest.world(dir)) {
            game.send("modmenu morefrogs");
            game.await("Screen: DungeonConfigScreen \"More Frogs Settings\"");
            game.click("FROG DROPS");
            int[] row = game.find("Frog Drops");
            // The click lands at x 300, halfway down the Frog Drops row, to focus its text field.
            game.send("mouse click 300 " + (row[1] + row[3] / 2));
            // The last rule, 'morefrogs:dusk_and_dawn,minecraft:slime,morefrogs:skybox_core,0.3,1,1', made certain and doubled.
            game.send("key end");
            // Seven backspaces remove "0.3,1,1" (seven characters), leaving the rule ready for
            // "1.0,2,2".
            for (int i = 0; i < 7; i++) game.send("key backspace");
            game.send("type 1.0,2,2");
            game.send("key enter");
            game.click("Save");
            game.send("screen text");
            game.await("^  text \"Settings saved\"");
            String dusk = MoreFrogsWorldTest.summon(game, 0, 300, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:dusk_and_dawn");
            // The edited rule now gives two cores, while the sculk rule below is unchanged.
            eat(game, dusk, "minecraft:slime", "2 morefrogs:skybox_core");
            String sculk = MoreFrogsWorldTest.summon(game, 10, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:sculk");
            eat(game, sculk, "minecraft:slime", "1 minecraft:sculk");
        }
    }

    @Test
    void oldConfigIsBroughtOverAndRulesThatDontParseAreSkipped() throws Exception {
        Path config = dir.resolve("config");
        Files.createDirectories(config);
        // The old file has no waterInteractionResult, and its third rule has only two of the six
        // fields.
        Files.writeString(config.resolve("morefrogs.json"), """
                {
                  "lavaInteractionResult": "minecraft:obsidian",
                  "customFluidInteractions": ["minecraft:lava,minecraft:calcite"],
                  "frogDrops": [
                    "morefrogs:wood,minecraft:slime,minecraft:blue_ice,0.5,2,3",
                    "morefrogs:wood,minecraft:slime,minecraft:no_such_item,1.0,1,1",
                    "morefrogs:wood,minecraft:slime"
                  ]
                }
                """);
        try (GameProcess game = GameProcess.start(dir, "fabric", "client")) {
            game.await("Title screen");
            String file = Files.readString(config.resolve("morefrogs/morefrogs.json5"));
            assertTrue(file.contains("\"lavaInteractionResult\": \"minecraft:obsidian\""), file);
            // waterInteractionResult was absent from the old file, so it must appear with calcite.
            assertTrue(file.contains("\"waterInteractionResult\": \"minecraft:calcite\""), file);
            assertTrue(file.contains("\"customFluidInteractions\": [\n    \"minecraft:lava,minecraft:calcite\"\n  ]"), file);
            // The two-field rule is dropped during migration, but the rule naming an unknown item
            // is still written to the file.
            assertTrue(file.contains("  // Synced: players use the server's value while connected to it\n  \"frogDrops\": [\n"
                    + "    \"morefrogs:wood,minecraft:slime,minecraft:blue_ice,0.5,2,3\",\n"
                    + "    \"morefrogs:wood,minecraft:slime,minecraft:no_such_item,1.0,1,1\"\n  ]"), file);
            assertFalse(Files.exists(config.resolve("morefrogs.json")));
            assertTrue(Files.exists(config.resolve("morefrogs.json.migrated")));

            game.send("singleplayer");
            game.await("Joined the singleplayer world");
            game.send("jei morefrogs:frog_drops");
            // The unknown item is only skipped when the rules are loaded, with a logged reason.
            game.await("Ignoring frog drop 'morefrogs:wood,minecraft:slime,minecraft:no_such_item,1.0,1,1': unknown item 'minecraft:no_such_item'");
            // The one rule that survives adds blue_ice next to the vanilla slime ball for a wood
            // frog eating slime.
            game.await("Recipe 7/7: inputs morefrogs:overworld_frog_spawn_egg \\(invisible\\), minecraft:slime_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:slime_ball at 138,9 \\[Chance: 100%; Amount: 0–2; Vanilla drop\\], "
                    + "minecraft:blue_ice at 156,9 \\[Chance: 50%; Amount: 2–3\\] with overlay \\|");
            // No output slot is shown for the skipped item.
            assertEquals(-1, game.output().indexOf("no_such_item at"));
        }
    }

    @Test
    void aFrogEatingItsPreyDropsWhatTheRulesForItsVariantAndThePreyGiveAsConfigured() throws Exception {
        try (GameProcess game = MoreFrogsWorldTest.world(dir)) {
            String sculk = MoreFrogsWorldTest.summon(game, 0, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:sculk");
            String crimson = MoreFrogsWorldTest.summon(game, 10, 64, "minecraft:crimson_forest", "minecraft:stone", "morefrogs:nether_frog", "morefrogs:crimson");
            String temperate = MoreFrogsWorldTest.summon(game, 20, 64, "minecraft:plains", "minecraft:stone", "minecraft:frog", "minecraft:temperate");
            // Drops depend on both the variant and the prey: a sculk frog gets nothing from magma
            // cubes, and a crimson frog gets nothing from slimes.
            eat(game, sculk, "minecraft:slime", "1 minecraft:sculk");
            eat(game, sculk, "minecraft:magma_cube", "nothing");
            eat(game, crimson, "minecraft:magma_cube", "1 minecraft:shroomlight");
            eat(game, crimson, "minecraft:slime", "nothing");
            // Neither a vanilla temperate frog nor a player gets a configured drop.
            eat(game, temperate, "minecraft:slime", "nothing");
            eat(game, "Player", "minecraft:slime", "nothing");
        }
        Path config = dir.resolve("config/morefrogs/morefrogs.json5");
        // The rule text is replaced in the file between the two runs, and the second run uses the
        // new rule.
        Files.writeString(config, Files.readString(config).replace("\"morefrogs:sculk,minecraft:slime,minecraft:sculk,1.0,1,1\"",
                "\"morefrogs:sculk,minecraft:slime,minecraft:blue_ice,1.0,2,2\""));
        try (GameProcess game = MoreFrogsWorldTest.world(dir)) {
            String sculk = MoreFrogsWorldTest.summon(game, 0, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:sculk");
            eat(game, sculk, "minecraft:slime", "2 minecraft:blue_ice");
        }
    }

    private static void eat(GameProcess game, String killer, String prey, String drops) {
        // Prey always appears at the same block centre, away from the summoned frogs.
        game.send("summon " + prey + " 30.5 64 0.5");
        String id = game.await("Added #(\\d+) " + prey).group(1);
        game.send("kill " + id + " " + killer);
        // Anchoring with $ means the drop list must match in full, so "nothing" cannot match a
        // longer list.
        game.await(" killed #" + id + " " + prey + ", drops: " + drops + "$");
    }
}
