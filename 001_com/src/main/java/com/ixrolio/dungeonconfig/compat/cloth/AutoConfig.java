package com.ixrolio.dungeonconfig.compat.cloth;

import com.ixrolio.dungeonconfig.platform.DcPlatform;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

/**
 * Entry point mirroring Cloth Config's {@code AutoConfig}, routed to the
 * DungeonConfig engine and its screen. Register your {@link Config}-annotated
 * class once during init —
 *
 * <pre>{@code
 *   ConfigHolder<MyConfig> holder =
 *           AutoConfig.register(MyConfig.class, GsonConfigSerializer::new);
 *   ...
 *   Supplier<Screen> screen = AutoConfig.getConfigScreen(MyConfig.class, parent);
 * }</pre>
 */
public final class AutoConfig {

    private static final Map<Class<?>, DungeonConfigHolder<?>> HOLDERS = new ConcurrentHashMap<>();

    private AutoConfig() {
    }

    /**
     * Scans {@code configClass} into a DungeonConfig registered under {@code
     * modId} (or the name-derived modid). The {@code serializer} only supplies
     * the legacy filename to migrate from.
     */
    public static synchronized <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, ConfigSerializer.Factory<T> serializer) {
        Config definition = configClass.getAnnotation(Config.class);
        if (definition == null) {
            throw new RuntimeException(configClass.getName() + " is not annotated with @Config");
        }
        if (HOLDERS.containsKey(configClass)) {
            throw new RuntimeException("Config " + configClass.getName() + " already registered");
        }
        String legacy = serializer == null ? null : serializer.create(definition, configClass).legacyFileName();
        DungeonConfigHolder<T> holder = new DungeonConfigHolder<>(configClass, definition,
                modIdOf(definition), legacy);
        HOLDERS.put(configClass, holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        ConfigHolder<T> holder = (ConfigHolder<T>) HOLDERS.get(configClass);
        if (holder == null) {
            throw new RuntimeException("Config " + configClass.getName() + " has not been registered");
        }
        return holder;
    }

    /** A deferred screen factory, the shape Cloth's config-screen suppliers take. */
    public static <T extends ConfigData> Supplier<Screen> getConfigScreen(Class<T> configClass, Screen parent) {
        ConfigHolder<T> holder = getConfigHolder(configClass);
        return () -> ClothScreens.create(parent, holder.dungeonConfig());
    }

    private static String modIdOf(Config definition) {
        if (!definition.modId().isEmpty()) return definition.modId();
        String name = definition.name().toLowerCase(Locale.ROOT);
        if (DcPlatform.isModLoaded(name)) return name;
        int cut = indexOfAny(name, "-_/");
        if (cut > 0 && DcPlatform.isModLoaded(name.substring(0, cut))) return name.substring(0, cut);
        String sanitized = name.replaceAll("[^a-z0-9_.-]", "_");
        return sanitized.isEmpty() ? "config" : sanitized;
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) return i;
        }
        return -1;
    }
}
