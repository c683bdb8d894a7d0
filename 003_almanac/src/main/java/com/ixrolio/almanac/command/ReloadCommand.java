/*
 * Registers /almanac reload for operators. With no argument it lists the reloadable configs, and
 * with a name it reloads either the platform config through AlmanacConfig or a named entry through
 * ConfigManager. Suggestions and the listing both combine the fixed platform name with
 * ConfigManager's entry names, so a config added there appears in both. Each handler returns 1 on
 * success and 0 on failure, and failures are logged with their stack trace instead of being thrown
 * back to Brigadier.
 */
package com.ixrolio.almanac.command;

import com.ixrolio.almanac.Constants;
import com.ixrolio.almanac.config.AlmanacConfig;
import com.ixrolio.almanac.config.ConfigManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class ReloadCommand {
    /**
     * Checked before ConfigManager is consulted, so a ConfigManager entry with this exact name
     * could not be reloaded by name.
     */
    private static final String PLATFORM_CONFIG = "almanac-platform";

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The level-3 permission check sits on the root literal, so it gates both the listing and
        // the reload form.
        dispatcher.register(
                Commands.literal("almanac")
                        .requires(source -> source.hasPermission(3))
                        .then(Commands.literal("reload")
                                .then(Commands.argument("config", StringArgumentType.string())
                                        .suggests(ReloadCommand::suggestConfigs)
                                        .executes(ReloadCommand::reloadConfig)
                                )
                                .executes(ReloadCommand::listConfigs)
                        )
        );
    }

    /**
     * Prefix matching is case-insensitive: typing 'ALM' becomes 'alm' and still suggests
     * 'almanac-platform', and empty input suggests every name.
     */
    private static CompletableFuture<Suggestions> suggestConfigs(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase();

        if (PLATFORM_CONFIG.toLowerCase().startsWith(remaining)) {
            builder.suggest(PLATFORM_CONFIG);
        }

        ConfigManager.getConfigEntryNames().stream()
                .filter(config -> config.toLowerCase().startsWith(remaining))
                .forEach(builder::suggest);

        return builder.buildFuture();
    }

    /**
     * Always returns 1, even when ConfigManager has no entries; then only the header and the
     * platform line are sent.
     */
    private static int listConfigs(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal("Available configs:"), false);
        context.getSource().sendSuccess(() -> Component.literal("- " + PLATFORM_CONFIG + " (item blacklist & NBT toggle)"), false);
        ConfigManager.getConfigEntryNames().forEach(configName -> {
            context.getSource().sendSuccess(() -> Component.literal("- " + configName), false);
        });
        return 1;
    }

    private static int reloadConfig(CommandContext<CommandSourceStack> context) {
        // StringArgumentType.string() accepts a bare word or a quoted string, so a name containing
        // spaces must be quoted.
        String configName = StringArgumentType.getString(context, "config");

        // Exact, case-sensitive match, unlike the suggestion filter.
        if (PLATFORM_CONFIG.equals(configName)) {
            try {
                AlmanacConfig.reload();
                context.getSource().sendSuccess(() -> Component.literal("Reloaded platform config (item blacklist cache cleared)"), true);
                return 1;
            } catch (Exception e) {
                Constants.LOG.error("Error reloading platform config", e);
                context.getSource().sendFailure(Component.literal("Error reloading platform config. Check the server logs for details."));
                return 0;
            }
        }

        // Any other name, unknown ones included, goes to ConfigManager, and anything it throws
        // becomes the failure reply.
        try {
            ConfigManager.reloadConfig(configName);
            context.getSource().sendSuccess(() -> Component.literal("Reloaded and repopulated config: " + configName), true);
            return 1;
        } catch (Exception e) {
            Constants.LOG.error("Error reloading config: {}", configName, e);
            context.getSource().sendFailure(Component.literal("Error reloading config: " + configName + ". Check the server logs for details."));
            return 0;
        }
    }
}
