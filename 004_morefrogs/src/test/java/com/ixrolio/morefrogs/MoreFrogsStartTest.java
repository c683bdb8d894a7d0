/*
 * Starts a Fabric client in a per-test temporary directory and waits for the mod's main and client
 * entry points and the title screen. It then sends text commands to the running game and matches
 * the lines it prints against regular expressions, reading captured groups from the returned
 * Matcher. The expect helper checks one registry's morefrogs ids in order, and assertShipped
 * checks that a printed texture id has a file under /assets on the test classpath. Every command
 * runs inside one try-with-resources, so the game is closed whether the test passes or fails.
 */
package com.ixrolio.morefrogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.regex.Matcher;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The Fabric client starts with morefrogs: its registrations, attributes, creative tab and renderers. */
class MoreFrogsStartTest {
    @TempDir
    Path dir;

    @Test
    void registersEverythingUnderMorefrogsIdsAndItsRenderers() {
        try (GameProcess game = GameProcess.start(dir, "fabric", "client")) {
            game.await("Entry point main: com.ixrolio.morefrogs.MoreFrogs");
            game.await("Entry point client: com.ixrolio.morefrogs.client.MoreFrogsFabricClient");
            game.await("Title screen");
            // The first id has no namespace because expect adds "morefrogs:" in front. The
            // trailing $ in expect means this exact ordered list must be the whole rest of the
            // line.
            expect(game, "entity_type", "nether_frog, morefrogs:end_frog, morefrogs:overworld_frog, morefrogs:nether_tadpole, morefrogs:end_tadpole, morefrogs:overworld_tadpole");
            expect(game, "block", "light_at_the_end, morefrogs:skybox, morefrogs:super_hot_water, morefrogs:nether_frogspawn, morefrogs:end_frogspawn, morefrogs:overworld_frogspawn");
            expect(game, "item", "light_at_the_end, morefrogs:skybox, morefrogs:mulch, morefrogs:skybox_core, morefrogs:nether_frog_spawn_egg, morefrogs:end_frog_spawn_egg, "
                    + "morefrogs:overworld_frog_spawn_egg, morefrogs:nether_tadpole_bucket, morefrogs:end_tadpole_bucket, morefrogs:overworld_tadpole_bucket, morefrogs:super_hot_water_bucket");
            expect(game, "fluid", "super_hot_water, morefrogs:flowing_super_hot_water");
            expect(game, "sound_event", "skybox_lit, morefrogs:skybox_unlit");
            expect(game, "block_entity_type", "light_at_the_end, morefrogs:skybox");
            expect(game, "creative_mode_tab", "main");

            // The count 11 matches the eleven item ids checked above. The .* in the expected line
            // skips the items between the overworld spawn egg and the super hot water bucket.
            game.send("tab morefrogs:main");
            game.await("Creative tab morefrogs:main \"More Frogs\", icon morefrogs:end_frog_spawn_egg: 11 items: "
                    + "morefrogs:overworld_frog_spawn_egg \"Overworld Frog Spawn Egg\", .*morefrogs:super_hot_water_bucket \"Super Hot Water Bucket\", "
                    + "morefrogs:mulch \"Mulch\", morefrogs:skybox_core \"Skybox Core\", morefrogs:skybox \"Skybox\", morefrogs:light_at_the_end \"Light at the End\"$");

            game.send("attributes morefrogs:nether_frog");
            game.await("\"Nether Frog\": minecraft:movement_speed=1.0, minecraft:max_health=20.0, minecraft:attack_damage=15.0$");
            game.send("attributes morefrogs:end_frog");
            game.await("\"End Frog\": minecraft:movement_speed=1.0, minecraft:max_health=80.0, minecraft:attack_damage=40.0$");
            // The line ends after max_health, so the tadpole must list no attack_damage at all.
            game.send("attributes morefrogs:overworld_tadpole");
            game.await("\"Overworld Tadpole\": minecraft:movement_speed=1.0, minecraft:max_health=6.0$");

            game.send("renderers");
            game.await("Entity renderer morefrogs:nether_frog: FrogRenderer$");
            // Each tadpole family must report its own texture under textures/entity/tadpole, and
            // that file must exist in the test's resources.
            for (String family : new String[] {"nether", "end", "overworld"}) {
                Matcher m = game.await("Entity renderer morefrogs:" + family + "_tadpole: MFTadpoleRenderer, texture (\\S+)$");
                assertEquals("morefrogs:textures/entity/tadpole/" + family + "_tadpole.png", m.group(1));
                assertShipped(m.group(1));
            }
            game.await("Block entity renderer morefrogs:light_at_the_end: LightAtTheEndRenderer$");
            game.await("Special model renderer morefrogs:light_at_the_end: LightAtTheEndSpecialRenderer$");
            // The three groups are the still, flowing and overlay sprite ids. Each becomes a
            // texture path by putting textures/ before the path and .png after it, so a printed
            // a:b/c is checked as a:textures/b/c.png.
            Matcher fluid = game.await("Fluid model morefrogs:super_hot_water: still (\\S+), flowing (\\S+), overlay (\\S+)$");
            for (int i = 1; i <= 3; i++) {
                Identifier sprite = Identifier.parse(fluid.group(i));
                assertShipped(sprite.withPath("textures/" + sprite.getPath() + ".png").toString());
            }
            // The flowing fluid must use the same still sprite as the source fluid. This pattern
            // has no $, so only the start of the line is checked.
            game.await("Fluid model morefrogs:flowing_super_hot_water: still " + fluid.group(1));
        }
    }

    /**
     * Queries one registry filtered to the morefrogs namespace. The entry count is left free as
     * \d+, but the ids, each with morefrogs: in front, must run to the end of the line.
     */
    private static void expect(GameProcess game, String registry, String ids) {
        game.send("registry " + registry + " morefrogs");
        game.await("Registry minecraft:" + registry + " in morefrogs: \\d+ entries: morefrogs:" + ids + "$");
    }

    /**
     * The texture id is the failure message. For example,
     * morefrogs:textures/entity/tadpole/end_tadpole.png is looked up as
     * /assets/morefrogs/textures/entity/tadpole/end_tadpole.png.
     */
    private static void assertShipped(String texture) {
        Identifier id = Identifier.parse(texture);
        assertNotNull(MoreFrogsStartTest.class.getResource("/assets/" + id.getNamespace() + "/" + id.getPath()), texture);
    }
}
