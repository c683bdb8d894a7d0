/*
 * Registers three ModConfigSpec specs for specmod. CLIENT holds a hud section, COMMON a string and
 * a list, and SERVER values nested under rules and combat. NeoForgeScreensTest edits showHud and
 * pvp through these specs and reads the TOML files that result.
 */
package com.ixrolio.dungeonconfig.testmod;

import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Test input: a NeoForge mod that keeps its settings in ModConfigSpec files of three types. */
@Mod("specmod")
public final class SpecTestMod {
    enum Mode { QUIET, LOUD }

    public SpecTestMod(ModContainer container) {
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        // translation sets the section's translation key before push opens the section.
        client.translation("specmod.configuration.hud").push("hud");
        client.comment("Show the HUD").define("showHud", true);
        // gameRestart here, and worldRestart on difficulty, mark the next value defined as needing
        // a restart when it changes.
        client.gameRestart().defineInRange("hudScale", 2, 1, 4);
        client.defineEnum("mode", Mode.QUIET);
        container.registerConfig(ModConfig.Type.CLIENT, client.build());

        ModConfigSpec.Builder common = new ModConfigSpec.Builder();
        common.define("greeting", "hello");
        // The validator accepts only String elements.
        common.defineList("names", List.of("ann", "bob"), e -> e instanceof String);
        container.registerConfig(ModConfig.Type.COMMON, common.build());

        ModConfigSpec.Builder server = new ModConfigSpec.Builder();
        server.push("rules").push("combat");
        server.define("pvp", false);
        server.worldRestart().defineInRange("difficulty", 0.5, 0.0, 1.0);
        container.registerConfig(ModConfig.Type.SERVER, server.build());
    }
}
