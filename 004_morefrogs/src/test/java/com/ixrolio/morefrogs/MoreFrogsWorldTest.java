/*
 * Runs singleplayer scenarios against the morefrogs mod by sending text commands and matching the
 * game's printed lines with regular expressions. Each test opens its game through world and closes
 * it with try-with-resources. The column helper sets an eleven-block biome column with one ground
 * block. summon, spawn and hatch build on column to add an entity, try a natural spawn, or hatch
 * frogspawn. Numeric entity ids captured from "Added #" lines are then passed to later commands
 * such as use, fall, hit and render.
 */
package com.ixrolio.morefrogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** morefrogs in the stand-in world of a singleplayer game on the Fabric client, driven by the host's world commands. */
class MoreFrogsWorldTest {
    /**
     * Each test gets its own directory, so the config file one test writes under it reaches only
     * that test's game.
     */
    @TempDir
    Path dir;

    /**
     * Waits for the title screen before sending singleplayer, and for the join line before
     * returning, so callers can send world commands straight away. The caller owns the returned
     * process and must close it.
     */
    static GameProcess world(Path dir) {
        GameProcess game = GameProcess.start(dir, "fabric", "client");
        game.await("Title screen");
        game.send("singleplayer");
        game.await("Joined the singleplayer world");
        return game;
    }

    /** Sets the biome of the column at x (z 0), puts {@code ground} under y and summons {@code entity} at y; its id. */
    static String summon(GameProcess game, int x, int y, String biome, String ground, String entity, String variant) {
        column(game, x, y, biome, ground);
        // Adding .5 centres the entity in its block at z 0. For x 20 and y 64 this sends "summon
        // <entity> 20.5 64 0.5".
        game.send("summon " + entity + " " + x + ".5 " + y + " 0.5");
        // Group 1 is the new entity's numeric id. The trailing variant and $ require the entity to
        // have exactly the expected variant.
        return game.await("Added #(\\d+) " + entity + " at .*, variant " + variant + "$").group(1);
    }

    /** Sets the biome of the column at x (z 0) from 5 below y to 5 above it, and puts {@code ground} under y. */
    private static void column(GameProcess game, int x, int y, String biome, String ground) {
        // For x 10 and y 64 this sends "biome <b> 10 59 0 10 69 0": one block wide and eleven
        // blocks high.
        game.send("biome " + biome + " " + x + " " + (y - 5) + " 0 " + x + " " + (y + 5) + " 0");
        // The ground block sits directly under y, where the entity stands or the spawn is tried.
        game.send("setblock " + x + " " + (y - 1) + " 0 " + ground);
    }

    /**
     * Height can override the biome. Deep dark at y 64 gives the sculk variant, but the same biome
     * at y 300 gives dusk_and_dawn.
     */
    @Test
    void naturalSpawnsGiveTheFamilyAndVariantOfTheBiomeAndHeightOnTheirGroundOnly() {
        try (GameProcess game = world(dir)) {
            spawn(game, 0, 64, "minecraft:deep_dark", "minecraft:grass_block", "morefrogs:overworld_frog", "morefrogs:sculk");
            spawn(game, 10, 64, "minecraft:jungle", "minecraft:grass_block", "morefrogs:overworld_frog", "morefrogs:poison_dart");
            spawn(game, 20, 300, "minecraft:deep_dark", "minecraft:grass_block", "morefrogs:overworld_frog", "morefrogs:dusk_and_dawn");
            spawn(game, 30, 64, "minecraft:crimson_forest", "minecraft:netherrack", "morefrogs:nether_frog", "morefrogs:crimson");
            spawn(game, 40, 64, "minecraft:end_midlands", "minecraft:end_stone", "morefrogs:end_frog", "morefrogs:purpur");
            spawn(game, 50, 64, "minecraft:end_highlands", "minecraft:end_stone", "morefrogs:end_frog", "morefrogs:ender");
            // Ground outside the family's spawnable_on tag, the overworld's in the nether, and a biome in no tag.
            spawn(game, 60, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", null);
            spawn(game, 70, 64, "minecraft:crimson_forest", "minecraft:grass_block", "morefrogs:nether_frog", null);
            // No biome is set in this column. The expected line names plains and reports that
            // nothing is tried there.
            game.send("setblock 80 63 0 minecraft:grass_block");
            game.send("spawn 80 64 0");
            game.await("Natural spawn at 80, 64, 0 in minecraft:plains: the biome has no spawns$");
        }
    }

    /**
     * When variant is null, the try must report 0 spawned and no Added line is awaited. Otherwise
     * it must report 1 spawned, and the entity must appear at x.50, y.00, 0.50 with that variant.
     */
    private static void spawn(GameProcess game, int x, int y, String biome, String ground, String entity, String variant) {
        column(game, x, y, biome, ground);
        game.send("spawn " + x + " " + y + " 0");
        game.await("Natural spawn at " + x + ", " + y + ", 0 in " + biome + ": tried " + entity + ", " + (variant == null ? 0 : 1) + " spawned$");
        if (variant != null) game.await("Added #\\d+ " + entity + " at " + x + ".50, " + y + ".00, 0.50: .*, variant " + variant + "$");
    }

    @Test
    void frogspawnHatchesItsFamilysTadpolesWhichGrowIntoItsFrogsAndGoIntoItsBuckets() {
        try (GameProcess game = world(dir)) {
            // Super hot water below comes before the biome's tags; then nether, end and overworld tags, then the height.
            String nether = hatch(game, 0, 64, "minecraft:end_highlands", "morefrogs:super_hot_water", "minecraft:frogspawn", "morefrogs:nether_tadpole");
            hatch(game, 10, 64, "minecraft:crimson_forest", "minecraft:water", "minecraft:frogspawn", "morefrogs:nether_tadpole");
            String end = hatch(game, 20, 64, "minecraft:end_midlands", "minecraft:water", "minecraft:frogspawn", "morefrogs:end_tadpole");
            hatch(game, 30, 64, "minecraft:deep_dark", "minecraft:water", "minecraft:frogspawn", "morefrogs:overworld_tadpole");
            // Plains at y 64 gives the vanilla tadpole, as the next call shows, so here the height
            // alone chooses the overworld family.
            hatch(game, 40, 300, "minecraft:plains", "minecraft:water", "minecraft:frogspawn", "morefrogs:overworld_tadpole");
            String vanilla = hatch(game, 50, 64, "minecraft:plains", "minecraft:water", "minecraft:frogspawn", "minecraft:tadpole");
            // A mod's frogspawn hatches its own family wherever it lies.
            hatch(game, 60, 64, "minecraft:crimson_forest", "minecraft:water", "morefrogs:end_frogspawn", "morefrogs:end_tadpole");

            // A plain water bucket does nothing on a nether tadpole, and the player keeps the
            // water bucket. A super hot water bucket takes the tadpole instead.
            game.send("use minecraft:water_bucket " + nether);
            game.await("Player used 1 minecraft:water_bucket on #" + nether + " morefrogs:nether_tadpole: nothing happened, now holding 1 minecraft:water_bucket$");
            game.send("use morefrogs:super_hot_water_bucket " + nether);
            game.await("Player used 1 morefrogs:super_hot_water_bucket on #" + nether + " .*: taken, now holding 1 morefrogs:nether_tadpole_bucket$");
            // End and vanilla tadpoles are taken with ordinary water buckets, and each becomes its
            // own family's tadpole bucket.
            game.send("use minecraft:water_bucket " + end);
            game.await("Player used .* on #" + end + " .*: taken, now holding 1 morefrogs:end_tadpole_bucket$");
            game.send("use minecraft:water_bucket " + vanilla);
            game.await("Player used .* on #" + vanilla + " .*: taken, now holding 1 minecraft:tadpole_bucket$");

            // The last tick is sent on its own. The Removed line then reports age 24000 for the
            // tadpole that grows up.
            game.send("tick 23999");
            game.await("Ticked 23999");
            game.send("tick 1");
            game.await("Ticked 1");
            game.await("Removed #\\d+ morefrogs:nether_tadpole at 0.50, .*age 24000$");
            // The nether tadpole hatched over super hot water grows into the infernal variant,
            // while the one from the crimson forest gives crimson.
            game.await("Added #\\d+ morefrogs:nether_frog at 0.50, .*, variant morefrogs:infernal$");
            game.await("Added #\\d+ morefrogs:nether_frog at 10.50, .*, variant morefrogs:crimson$");
            game.await("Added #\\d+ morefrogs:end_frog at 20.50, .*, variant morefrogs:purpur$");
            game.await("Added #\\d+ morefrogs:overworld_frog at 30.50, .*, variant morefrogs:sculk$");
            game.await("Added #\\d+ morefrogs:overworld_frog at 40.50, .*, variant morefrogs:dusk_and_dawn$");
            game.await("Added #\\d+ minecraft:frog at 50.50, .*, variant minecraft:temperate$");
            game.await("Added #\\d+ morefrogs:end_frog at 60.50, .*, variant morefrogs:purpur$");
        }
    }

    /** Lays spawn over a fluid in a biome and hatches it with a random tick; the id of its first tadpole, of the type expected. */
    private static String hatch(GameProcess game, int x, int y, String biome, String fluid, String spawn, String tadpole) {
        column(game, x, y, biome, fluid);
        game.send("setblock " + x + " " + y + " 0 " + spawn);
        // A single random tick hatches the spawn and leaves air in its place.
        game.send("randomtick " + x + " " + y + " 0");
        game.await("Random tick at " + x + ", " + y + ", 0, block now minecraft:air$");
        // Only the first Added line at this x is read. Its type must be the expected tadpole, and
        // the failure message names the spawn, fluid, biome and height.
        Matcher first = game.await("Added #(\\d+) (\\S+) at " + x + ".50");
        assertEquals(tadpole, first.group(2), spawn + " over " + fluid + " in " + biome + " at y " + y);
        return first.group(1);
    }

    @Test
    void superHotWaterReactsWithLavaWaterAndConfiguredFluidsAndWalkersSeeItAsLava() throws Exception {
        // The config is written before world starts the game, under the directory the game is
        // started in.
        Files.createDirectories(dir.resolve("config/morefrogs"));
        Files.writeString(dir.resolve("config/morefrogs/morefrogs.json5"), """
                {
                  "lavaInteractionResult": "minecraft:stone",
                  "waterInteractionResult": "minecraft:end_stone",
                  "customFluidInteractions": ["minecraft:lava,minecraft:netherrack"]
                }
                """);
        try (GameProcess game = world(dir)) {
            // In these four cases the block placed second is the one that changes. Lava placed
            // beside super hot water becomes obsidian, reported with level event 1501, and not the
            // configured lavaInteractionResult.
            game.send("setblock 1 64 0 morefrogs:super_hot_water");
            game.send("setblock 0 64 0 minecraft:lava");
            game.await("Level event 1501 at 0, 64, 0$");
            game.await("Block at 0, 64, 0: minecraft:obsidian$");
            // Flowing lava (level=1) placed beside super hot water becomes stone, the configured
            // lavaInteractionResult.
            game.send("setblock 1 64 3 morefrogs:super_hot_water");
            game.send("setblock 0 64 3 minecraft:lava[level=1]");
            game.await("Block at 0, 64, 3: minecraft:stone$");
            // Super hot water placed beside water becomes end_stone, the configured
            // waterInteractionResult.
            game.send("setblock 0 64 6 minecraft:water");
            game.send("setblock 1 64 6 morefrogs:super_hot_water");
            game.await("Block at 1, 64, 6: minecraft:end_stone$");
            // With the order reversed, super hot water placed beside lava becomes netherrack, from
            // the "minecraft:lava,minecraft:netherrack" entry in customFluidInteractions.
            game.send("setblock 0 64 9 minecraft:lava");
            game.send("setblock 1 64 9 morefrogs:super_hot_water");
            game.await("Block at 1, 64, 9: minecraft:netherrack$");
            // On its tick, it boils the water below.
            game.send("setblock 0 63 12 minecraft:water");
            game.send("setblock 0 64 12 morefrogs:super_hot_water");
            game.send("tick 5");
            game.send("inspect 0 63 12");
            game.await("At 0, 63, 12 in minecraft:plains: block minecraft:end_stone, fluid none$");

            // Two frog types are summoned so the same super hot water block can be inspected from
            // each one's point of view.
            game.send("summon morefrogs:overworld_frog 5.5 65 0.5");
            String walker = game.await("Added #(\\d+) morefrogs:overworld_frog").group(1);
            game.send("summon morefrogs:nether_frog 6.5 65 0.5");
            String fireImmune = game.await("Added #(\\d+) morefrogs:nether_frog").group(1);
            // The overworld frog treats the super hot water at 0, 64, 12 as LAVA, while the nether
            // frog treats it as WATER.
            game.send("pathtype 0 64 12 " + walker);
            game.await("Path type at 0, 64, 12 for #" + walker + " morefrogs:overworld_frog: LAVA$");
            game.send("pathtype 0 64 12 " + fireImmune);
            game.await("Path type at 0, 64, 12 for #" + fireImmune + " morefrogs:nether_frog: WATER$");
            // Plain water at 0, 64, 6 stays WATER for the overworld frog, so only super hot water
            // is read as LAVA.
            game.send("pathtype 0 64 6 " + walker);
            game.await("Path type at 0, 64, 6 for #" + walker + " morefrogs:overworld_frog: WATER$");
        }
    }

    @Test
    void skyboxDarkensPlayersWithinFifteenBlocksButNotSpectators() {
        try (GameProcess game = world(dir)) {
            game.send("setblock 0 64 0 morefrogs:skybox");
            // The skybox is at block 0, 64, 0. Player stands 15 blocks east and Far 17 blocks
            // east, so Player is in range and Far is not. High is 236 blocks up and still gets
            // darkness, so height does not count against the range.
            game.send("player Player 15.5 64 0.5");
            game.send("player High 0.5 300 0.5");
            game.send("player Far 17.5 64 0.5");
            game.send("player Ghost 3.5 64 0.5 spectator");
            game.send("tick 20");
            for (String player : new String[] {"Player", "High", "Far", "Ghost"}) game.send("inspect " + player);
            game.await("^Player #\\d+ \\(survival\\) .*, effect minecraft:darkness 0 for \\d+ ticks$");
            game.await("^High #\\d+ \\(survival\\) .*, effect minecraft:darkness 0 for \\d+ ticks$");
            // Each of these lines ends at health, so Far and the spectator Ghost have no effect at
            // all.
            game.await("^Far #\\d+ \\(survival\\) at [^,]+, [^,]+, [^,]+: health 20.0/20.0$");
            game.await("^Ghost #\\d+ \\(spectator\\) at [^,]+, [^,]+, [^,]+: health 20.0/20.0$");
            // Renewed every 20 ticks while near; run out 50 ticks after leaving.
            game.send("tick 100");
            game.send("inspect Player");
            game.await("^Player #\\d+ .*, effect minecraft:darkness 0 for \\d+ ticks$");
            // Moving the player to x 40.5 takes it out of range. After 50 more ticks its line ends
            // at health, meaning the darkness has run out.
            game.send("player Player 40.5 64 0.5");
            game.send("tick 50");
            game.send("inspect Player");
            game.await("^Player #\\d+ \\(survival\\) at 40.50, 64.00, 0.50: health 20.0/20.0$");
        }
    }

    /**
     * Stone is placed above and to the north, and water to the east. The rendered faces are down,
     * south, west and east, so stone hides the faces next to it and water does not.
     */
    @Test
    void lightAtTheEndDrawsTheFacesItsNeighboursLeaveAndAllSixAsAnItem() {
        try (GameProcess game = world(dir)) {
            game.send("setblock 0 64 0 morefrogs:light_at_the_end");
            game.send("setblock 0 65 0 minecraft:stone");
            game.send("setblock 0 64 -1 minecraft:stone");
            game.send("setblock 1 64 0 minecraft:water");
            // The test waits for the water to be placed before rendering, so the east face is
            // checked against water rather than air.
            game.await("Block at 1, 64, 0: minecraft:water");
            game.send("render block 0 64 0");
            game.await("Block entity at 0, 64, 0: LightAtTheEndRenderer submitted morefrogs_light_at_the_end with 4 faces: down, south, west, east$");
            // As an item the block has no neighbours, so all six faces are drawn.
            game.send("render item morefrogs:light_at_the_end");
            game.await("Item morefrogs:light_at_the_end: special model morefrogs:light_at_the_end, LightAtTheEndSpecialRenderer submitted "
                    + "morefrogs_light_at_the_end with 6 faces: down, up, north, south, west, east$");
        }
    }

    @Test
    void variantSpecialsSlowFallNoFallDamagePoisonOnBareHandedHitsGlowAndTadpoleTextures() {
        try (GameProcess game = world(dir)) {
            String wood = summon(game, 0, 64, "minecraft:forest", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:wood");
            String duskAndDawn = summon(game, 10, 300, "minecraft:forest", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:dusk_and_dawn");
            // Both frogs fall 10 blocks. The wood frog drops from 10.0 to 3.0 health, while
            // dusk_and_dawn keeps 10.0 and must take more than twice as many ticks to land.
            game.send("fall " + wood + " 10");
            int woodTicks = Integer.parseInt(game.await("#" + wood + " .* fell 10.0 blocks in (\\d+) ticks: health 10.0 to 3.0$").group(1));
            game.send("fall " + duskAndDawn + " 10");
            int slowTicks = Integer.parseInt(game.await("#" + duskAndDawn + " .* fell 10.0 blocks in (\\d+) ticks: health 10.0 to 10.0$").group(1));
            assertTrue(slowTicks > 2 * woodTicks, slowTicks + " ticks against " + woodTicks);

            String poisonDart = summon(game, 20, 64, "minecraft:jungle", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:poison_dart");
            // Builder is in creative mode. Holder uses an empty bucket on the frog first, so it
            // hits while holding the bucket.
            game.send("player Builder 0 64 0 creative");
            game.send("player Holder 0 64 0");
            game.send("use minecraft:bucket " + poisonDart + " Holder");
            for (String player : new String[] {"Player", "Builder", "Holder"}) game.send("hit " + poisonDart + " " + player);
            // Holder's hit takes the frog from 6.0 to 4.0 health. The inspections that follow show
            // that only Player, hitting bare-handed in survival, gets poison 2 for 400 ticks.
            game.await("Holder hit #" + poisonDart + " .* holding 1 minecraft:bucket: health 6.0 to 4.0$");
            for (String player : new String[] {"Player", "Builder", "Holder"}) game.send("inspect " + player);
            game.await("^Player #\\d+ \\(survival\\) .*: health 20.0/20.0, effect minecraft:poison 2 for 400 ticks$");
            game.await("^Builder #\\d+ \\(creative\\) .*: health 20.0/20.0$");
            game.await("^Holder #\\d+ \\(survival\\) .*: health 20.0/20.0, holding 1 minecraft:bucket$");

            String sculk = summon(game, 30, 64, "minecraft:deep_dark", "minecraft:stone", "morefrogs:overworld_frog", "morefrogs:sculk");
            String spirit = summon(game, 40, 64, "minecraft:soul_sand_valley", "minecraft:stone", "morefrogs:nether_frog", "morefrogs:spirit");
            String ender = summon(game, 50, 64, "minecraft:end_highlands", "minecraft:stone", "morefrogs:end_frog", "morefrogs:ender");
            String crimson = summon(game, 60, 64, "minecraft:crimson_forest", "minecraft:stone", "morefrogs:nether_frog", "morefrogs:crimson");
            // Sculk, spirit and ender render at block light 15, and crimson and wood at block
            // light 0, so only the first three glow.
            for (String frog : new String[] {sculk, spirit, ender, crimson, wood}) game.send("render entity " + frog);
            game.await("Entity #" + sculk + " .*: FrogRenderer, texture morefrogs:textures/entity/frog/sculk_frog.png, block light 15$");
            game.await("Entity #" + spirit + " .*: FrogRenderer, .*, block light 15$");
            game.await("Entity #" + ender + " .*: FrogRenderer, .*, block light 15$");
            game.await("Entity #" + crimson + " .*: FrogRenderer, .*, block light 0$");
            game.await("Entity #" + wood + " .*: FrogRenderer, .*, block light 0$");

            for (String tadpole : new String[] {"morefrogs:nether_tadpole", "morefrogs:end_tadpole", "morefrogs:overworld_tadpole", "minecraft:tadpole"}) {
                game.send("summon " + tadpole + " 70.5 64 0.5");
                game.send("render entity " + game.await("Added #(\\d+) " + tadpole).group(1));
                // substring(10) removes the 10-character "morefrogs:" prefix. For example,
                // morefrogs:end_tadpole gives morefrogs:textures/entity/tadpole/end_tadpole, and
                // .png is added in the pattern. The vanilla tadpole keeps Minecraft's own tadpole
                // texture.
                String family = tadpole.startsWith("morefrogs:") ? "morefrogs:textures/entity/tadpole/" + tadpole.substring(10) : "minecraft:textures/entity/tadpole/tadpole";
                // \w+ leaves the renderer's name open, so only the texture and block light are
                // checked.
                game.await(tadpole + ": \\w+, texture " + family + ".png, block light 0$");
            }
        }
    }
}
