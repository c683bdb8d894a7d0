/*
 * Runs Almanac inside a launched NeoForge game process and checks it only through the lines that
 * process prints. Each test starts a client, and in one case a dedicated server too, in a fresh
 * temporary root, sends it commands and waits for regex matches on its output. The state shared
 * between steps is config/almanac/almanac.json5: a test writes it while the game runs, then sends
 * /almanac reload almanac-platform so the commands after it see the new values. The expect helper
 * quotes a literal line and anchors it, so the brackets and braces in item text need no escaping.
 */
package com.ixrolio.almanac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/**
 * Almanac on the NeoForge stand-in, started from the launcher: its config, /almanac reload from a player and a server console,
 * the empty-data fix on stacks a player works, and picked equipment through another mod (the test mod).
 */
class AlmanacHostTest {
    /**
     * JUnit gives each test method a new directory, which is used as the game's root, so configs
     * and worlds written by one test do not carry into the next.
     */
    @TempDir
    Path dir;

    @Test
    void startsAndTakesTheBlacklistFromTheOldFileOnAFreshInstall() throws IOException {
        // The old-style file is written before the game starts and holds only a blacklist_settings
        // section, with no toggle for the fix.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/almanac-nbtFix.json5"), "{ blacklist_settings: { blacklist: [\"mymod:*\", \"other:thing\"] } }");
        // The new config is read only after this block closes the process, so the assertions see
        // what that whole run wrote.
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Mod constructed: com.ixrolio.almanac.Almanac");
            client.await("Almanac initialized");
            client.await("Title screen");
        }
        // The new file sits in its own almanac folder, one level below the old file.
        JsonObject config = JsonParser.parseString(Files.readString(dir.resolve("config/almanac/almanac.json5"))).getAsJsonObject();
        // The old file had no toggle, so the migrated config must come out with the fix off.
        assertFalse(config.get("enableNbtFix").getAsBoolean());
        assertEquals(List.of("mymod:*", "other:thing"), config.getAsJsonArray("blacklistItems").asList().stream().map(e -> e.getAsString()).toList());
        // The old file is not deleted; it is kept under a .migrated suffix.
        assertTrue(Files.exists(dir.resolve("config/almanac-nbtFix.json5.migrated")));
    }

    @Test
    void reloadCommandListsCompletesAndReloadsConfigsForAPlayer() throws IOException {
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Title screen");
            client.send("singleplayer");
            client.await("Joined the singleplayer world");

            // With no name, the command lists the configs: Almanac's own platform entry with its
            // description, then testconfig, which AlmanacTestMod added.
            client.send("/almanac reload");
            client.await("^Available configs:$");
            client.await("^- almanac-platform \\(item blacklist & NBT toggle\\)$");
            client.await("^- testconfig$");
            // A lowercase prefix completes to the platform entry.
            client.send("suggest /almanac reload al");
            client.await("^Suggestions: almanac-platform$");
            // The uppercase prefix "TE" still completes to testconfig, so completion does not
            // depend on case.
            client.send("suggest /almanac reload TE");
            client.await("^Suggestions: testconfig$");

            // The file is written while the game is running; nothing takes effect until the reload
            // command below.
            Files.writeString(dir.resolve("config/almanac/almanac.json5"), "{ enableNbtFix: true, blacklistItems: [\"new:item\"] }");
            client.send("/almanac reload almanac-platform");
            client.await("^Reloaded platform config \\(item blacklist cache cleared\\)$");
            // This is the path the almanactest mod built its ConfigEntry with, so the reload reads
            // greeting into its Settings object.
            Files.writeString(dir.resolve("config/almanactest.json"), "{ \"greeting\": \"changed\" }");
            client.send("/almanac reload testconfig");
            client.await("^Reloaded and repopulated config: testconfig$");
            // One reply shows both reloads: the blacklist comes from almanac.json5 and the
            // greeting from almanactest.json.
            client.send("/almanactest");
            client.await("^almanactest: blacklist=\\[new:item\\] greeting=changed$");

            // ConfigManager.reloadConfig throws IllegalArgumentException for a name that is not in
            // CONFIG_ENTRIES, and the player gets this generic line back.
            client.send("/almanac reload nope");
            client.await("^Error reloading config: nope\\. Check the server logs for details\\.$");
        }
    }

    @Test
    void onADedicatedServerItsConsoleMayReloadButAPlayerBelowLevelThreeMayNot() {
        // Port 0 lets the server choose a free port; the client joins with operator level 2.
        try (GameProcess server = GameProcess.start(dir.resolve("server"), "neoforge", "server", "--port", "0");
             GameProcess client = GameProcess.start(dir.resolve("client"), "neoforge", "client", "--op", "2")) {
            // The port the server actually bound is read back from its log.
            String port = server.await("Listening on 127\\.0\\.0\\.1:(\\d+)").group(1);
            client.await("Title screen");
            client.send("connect 127.0.0.1:" + port);
            client.await("Joined the server");
            client.send("/almanac reload");
            // At level 2 the player gets "unknown command" rather than a refusal, and the
            // suggestions check below shows it is hidden from completion as well.
            client.await("^Unknown command: almanac reload$");
            client.send("suggest /almanac r");
            client.await("^No suggestions$");

            // The server console has no such limit and gets the list of configs.
            server.send("/almanac reload");
            server.await("^Available configs:$");
        }
    }

    @Test
    void theFixStripsEmptyCustomDataOffTheBlacklistOnlyWhenOnAndTakesTheBlacklistOnReload() throws IOException {
        Path config = dir.resolve("config/almanac/almanac.json5");
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Title screen");
            client.send("singleplayer");
            client.await("Joined the singleplayer world");
            // This is how a bucket carrying empty custom data prints.
            String empty = "minecraft:bucket[minecraft:custom_data={}]";
            client.send("give minecraft:bucket[custom_data={}] 2");
            client.send("stack split 1");
            // While the fix is off, a split keeps the empty custom data on both halves.
            expect(client, "Player had 2 " + empty + ", split off 1 " + empty + ", now holds 1 " + empty);

            // Turns the fix on; the blacklist only matches slime items, so buckets are covered by
            // the fix.
            Files.writeString(config, "{ enableNbtFix: true, blacklistItems: [\"minecraft:slime_*\"] }");
            client.send("/almanac reload almanac-platform");
            client.await("^Reloaded platform config");
            client.send("stack slot");
            // Putting the stack into a slot and taking it back strips the empty component.
            expect(client, "Player had 1 " + empty + ", put it into a slot and took back 1 minecraft:bucket, now holds 1 minecraft:bucket");
            client.send("give minecraft:bucket[custom_data={}] 2");
            client.send("stack split 1");
            // Splitting, copying and comparing (the next steps) each now yield a plain bucket.
            expect(client, "Player had 2 " + empty + ", split off 1 minecraft:bucket, now holds 1 minecraft:bucket");
            client.send("give minecraft:bucket[custom_data={}] 1");
            client.send("stack copy");
            expect(client, "Player had 1 " + empty + ", copied 1 minecraft:bucket, now holds 1 minecraft:bucket");
            client.send("give minecraft:bucket[custom_data={}] 1");
            client.send("stack compare minecraft:bucket[custom_data={}]");
            expect(client, "Player had 1 " + empty + ", same item and components as 1 minecraft:bucket, now holds 1 minecraft:bucket");
            client.send("give minecraft:bucket[custom_data={a:1}] 1");
            client.send("stack copy");
            // Custom data that is not empty survives; only the start of the line is matched.
            client.await("^Player had 1 minecraft:bucket\\[minecraft:custom_data=\\{a:1}], copied 1 minecraft:bucket\\[minecraft:custom_data=\\{a:1}]");
            client.send("give minecraft:slime_ball[custom_data={}] 1");
            client.send("stack copy");
            // slime_ball matches the pattern minecraft:slime_*, so it keeps its empty custom data.
            expect(client, "Player had 1 minecraft:slime_ball[minecraft:custom_data={}], copied 1 minecraft:slime_ball[minecraft:custom_data={}], now holds 1 minecraft:slime_ball[minecraft:custom_data={}]");

            // The blacklist now names buckets only.
            Files.writeString(config, "{ enableNbtFix: true, blacklistItems: [\"minecraft:bucket\"] }");
            client.send("/almanac reload almanac-platform");
            client.await("^Reloaded platform config");
            client.send("give minecraft:slime_ball[custom_data={}] 1");
            client.send("stack copy");
            // The slime ball is stripped and the bucket is kept, which shows the reload replaced
            // the old blacklist instead of adding to it.
            expect(client, "Player had 1 minecraft:slime_ball[minecraft:custom_data={}], copied 1 minecraft:slime_ball, now holds 1 minecraft:slime_ball");
            client.send("give minecraft:bucket[custom_data={}] 1");
            client.send("stack copy");
            expect(client, "Player had 1 " + empty + ", copied 1 " + empty + ", now holds 1 " + empty);
        }
    }

    @Test
    void pickedSlotsSurviveSaveAndLoadAndOnlyTheirDroppableItemsDropOnDiscard() {
        try (GameProcess client = GameProcess.start(dir, "neoforge", "client")) {
            client.await("Title screen");
            client.send("singleplayer");
            client.await("Joined the singleplayer world");
            client.send("summon minecraft:slime 5 0 5");
            // The summoned slime's entity id is captured for the commands that follow.
            String mob = client.await("^Added #(\\d+) minecraft:slime").group(1);
            for (String slot : List.of("mainhand", "chest", "feet")) {
                client.send("/almanactest pick " + mob + " " + slot);
                client.await("^almanactest: picked \\[.*" + slot);
            }
            client.send("save #" + mob);
            // Saving writes almanac_picked_slots into the mob's data, and loading it creates a new
            // entity with a new id.
            String loaded = client.await("^Saved #" + mob + " minecraft:slime as \\{.*almanac_picked_slots:.*}, loaded it as #(\\d+)").group(1);
            client.send("/almanactest pick " + loaded);
            // The order follows EntityEquipmentTracker.SLOTS, which is how picked() lists slots,
            // not the order in which they were marked.
            expect(client, "almanactest: picked [mainhand, feet, chest]");

            client.send("equip #" + loaded + " mainhand minecraft:slime_ball");
            client.send("equip #" + loaded + " chest minecraft:bucket[enchantments={vanishing_curse:1}]");
            // Mainhand and chest are picked slots, but the chest bucket carries a vanishing curse;
            // head was never picked.
            client.send("equip #" + loaded + " head minecraft:water_bucket");
            // This waits until the last equip has landed before discarding.
            client.await(", head 1 minecraft:water_bucket$");
            client.send("/almanactest discard " + loaded);
            // Only the picked mainhand item drops, and afterwards the discarded mob reports no
            // picked slots.
            expect(client, "almanactest: dropped [1 minecraft:slime_ball], picked nothing");
            client.send("/almanactest dirs");
            // The config directory is the root's config folder, and world data is the almanac
            // folder inside the world.
            expect(client, "almanactest: config " + dir.resolve("config") + ", world data " + dir.resolve("world/almanac"));
        }
    }

    /**
     * Pattern.quote makes every character in the line literal, and ^ and $ make it match a whole
     * output line.
     */
    private static void expect(GameProcess game, String line) {
        game.await("^" + Pattern.quote(line) + "$");
    }
}
