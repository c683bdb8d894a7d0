package com.ixrolio.morefrogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The config and the JEI frog-drops category built from its rules, in a singleplayer world on the Fabric client. */
class FrogDropsTest {
    @TempDir
    Path dir;

    @Test
    void jeiShowsOneRecipePerVariantAndPreyWithEggsChancesAndAmounts() {
        try (GameProcess game = GameProcess.start(dir, "fabric", "client")) {
            game.await("Title screen");
            game.send("jei");
            game.await("JEI is not running: join a world first");
            game.send("singleplayer");
            game.await("Joined the singleplayer world");
            game.send("jei");
            game.await("JEI started with 1 plugin\\(s\\): \\[morefrogs:jei_plugin\\]");
            game.await("JEI category morefrogs:frog_drops \"Frog Drops\": 176x48, icon morefrogs:overworld_frog_spawn_egg, 16 recipes$");
            game.send("jei morefrogs:frog_drops");
            game.await("Recipe 1/16: inputs minecraft:frog_spawn_egg \\(invisible\\), minecraft:magma_cube_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:ochre_froglight at 138,9 \\[Chance: 100%; Amount: 1; Vanilla drop\\] \\| FrogStageWidget at 0,0; arrow at 105,8; "
                    + "text \"Temperate Frog eats .*\" in 176x9 at 0,39, colour ff404040, tooltip \"Temperate Frog eats entity.minecraft.magma_cube\"$");
            game.await("Recipe 2/16: .*minecraft:slime_spawn_egg \\(invisible\\) \\| outputs minecraft:slime_ball at 138,9 \\[Chance: 100%; Amount: 1; Vanilla drop\\]");
            game.await("Recipe 6/16: .* tooltip \"Cold Frog eats entity.minecraft.slime\"$");
            game.await("Recipe 7/16: inputs morefrogs:nether_frog_spawn_egg \\(invisible\\), minecraft:magma_cube_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:magma_block at 138,9 \\[Chance: 100%; Amount: 1\\], minecraft:magma_cream at 156,9 \\[Chance: 70%; Amount: 1\\] with overlay \\|");
            game.await("Recipe 12/16: inputs morefrogs:end_frog_spawn_egg .* outputs morefrogs:light_at_the_end at 138,9 \\[Chance: 40%; Amount: 1\\] with overlay .*\"Ender Frog eats");
            game.await("Recipe 13/16: inputs morefrogs:overworld_frog_spawn_egg \\(invisible\\), minecraft:slime_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:slime_ball at 138,9 \\[Chance: 100%; Amount: 0–2; Vanilla drop\\], minecraft:sculk at 156,9 \\[Chance: 100%; Amount: 1\\] \\|");
            game.await("Recipe 16/16: .*\"Dusk and Dawn Frog eats entity.minecraft.slime\"$");
        }
    }

    @Test
    void oldConfigIsBroughtOverAndRulesThatDontParseAreSkipped() throws Exception {
        Path config = dir.resolve("config");
        Files.createDirectories(config);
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
            assertTrue(file.contains("\"waterInteractionResult\": \"minecraft:calcite\""), file);
            assertTrue(file.contains("\"customFluidInteractions\": [\n    \"minecraft:lava,minecraft:calcite\"\n  ]"), file);
            assertTrue(file.contains("  // Synced: players use the server's value while connected to it\n  \"frogDrops\": [\n"
                    + "    \"morefrogs:wood,minecraft:slime,minecraft:blue_ice,0.5,2,3\",\n"
                    + "    \"morefrogs:wood,minecraft:slime,minecraft:no_such_item,1.0,1,1\"\n  ]"), file);
            assertFalse(Files.exists(config.resolve("morefrogs.json")));
            assertTrue(Files.exists(config.resolve("morefrogs.json.migrated")));

            game.send("singleplayer");
            game.await("Joined the singleplayer world");
            game.send("jei morefrogs:frog_drops");
            game.await("Ignoring frog drop 'morefrogs:wood,minecraft:slime,minecraft:no_such_item,1.0,1,1': unknown item 'minecraft:no_such_item'");
            game.await("Recipe 7/7: inputs morefrogs:overworld_frog_spawn_egg \\(invisible\\), minecraft:slime_spawn_egg \\(invisible\\) "
                    + "\\| outputs minecraft:slime_ball at 138,9 \\[Chance: 100%; Amount: 0–2; Vanilla drop\\], "
                    + "minecraft:blue_ice at 156,9 \\[Chance: 50%; Amount: 2–3\\] with overlay \\|");
            assertEquals(-1, game.output().indexOf("no_such_item at"));
        }
    }

    @Test
    void aFrogEatingItsPreyDropsWhatTheRulesForItsVariantAndThePreyGiveAsConfigured() throws Exception {
        try (GameProcess game = MoreFrogsWorldTest.world(dir)) {
            String sculk = MoreFrogsWorldTest.summon(game, 0, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:sculk");
            String crimson = MoreFrogsWorldTest.summon(game, 10, 64, "minecraft:crimson_forest", "minecraft:stone", "morefrogs:nether_frog", "morefrogs:crimson");
            String temperate = MoreFrogsWorldTest.summon(game, 20, 64, "minecraft:plains", "minecraft:stone", "minecraft:frog", "minecraft:temperate");
            eat(game, sculk, "minecraft:slime", "1 minecraft:sculk");
            eat(game, sculk, "minecraft:magma_cube", "nothing");
            eat(game, crimson, "minecraft:magma_cube", "1 minecraft:shroomlight");
            eat(game, crimson, "minecraft:slime", "nothing");
            eat(game, temperate, "minecraft:slime", "nothing");
            eat(game, "Player", "minecraft:slime", "nothing");
        }
        Path config = dir.resolve("config/morefrogs/morefrogs.json5");
        Files.writeString(config, Files.readString(config).replace("\"morefrogs:sculk,minecraft:slime,minecraft:sculk,1.0,1,1\"",
                "\"morefrogs:sculk,minecraft:slime,minecraft:blue_ice,1.0,2,2\""));
        try (GameProcess game = MoreFrogsWorldTest.world(dir)) {
            String sculk = MoreFrogsWorldTest.summon(game, 0, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:sculk");
            eat(game, sculk, "minecraft:slime", "2 minecraft:blue_ice");
        }
    }

    private static void eat(GameProcess game, String killer, String prey, String drops) {
        game.send("summon " + prey + " 30.5 64 0.5");
        String id = game.await("Added #(\\d+) " + prey).group(1);
        game.send("kill " + id + " " + killer);
        game.await(" killed #" + id + " " + prey + ", drops: " + drops + "$");
    }
}
