package com.ixrolio.dungeonconfig.client;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.DungeonConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * Where other mods get their configs into the Dungeon Config menu.
 *
 * <p>A provider is called every time the menu lists the configs, so it hands over whatever it has
 * at that moment.
 */
public final class ExternalConfigs {

    private ExternalConfigs() {}

    /**
     * One config as the menu can take it.
     *
     * @param config     the live config
     * @param opener     builds this config's own screen from the given parent screen, or {@code null}
     *                   when it has no screen of its own
     */
    public record Entry(DungeonConfig config, @Nullable Function<Screen, Screen> opener) {
        public Entry {
            Objects.requireNonNull(config, "config");
        }
    }

    /**
     * {@link #collect() Delivers} configs to the menu: whatever is loaded at that moment, so nothing
     * is cached between the listings. A {@code null} result is treated as nothing.
     */
    @FunctionalInterface
    public interface Provider {
        List<Entry> collect();
    }

    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();
    /** Providers that already threw once, so a broken one costs a single line in the log. */
    private static final Set<Provider> FAILED = Collections.synchronizedSet(new HashSet<>());

    /** Lets {@code provider} deliver configs to the menu, every time it is listed. */
    public static void register(Provider provider) {
        PROVIDERS.add(Objects.requireNonNull(provider, "provider"));
    }

    /** What every provider has delivered just now, empty when none of them has anything. */
    public static List<Entry> collect() {
        List<Entry> out = new ArrayList<>();
        for (Provider provider : PROVIDERS) {
            try {
                List<Entry> entries = provider.collect();
                if (entries != null) {
                    out.addAll(entries);
                }
            } catch (Throwable t) {
                if (FAILED.add(provider)) {
                    DungeonConfigMod.LOGGER.error("[DungeonConfig] Couldn't list the configs of {}", provider, t);
                }
            }
        }
        return out;
    }
}
