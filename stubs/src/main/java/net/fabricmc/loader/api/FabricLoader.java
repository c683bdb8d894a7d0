/*
 * Stand-in for Fabric Loader: finds every fabric.mod.json on the class path, and answers for the
 * game directory (the setting standin.gameDir, else the working directory), the loaded mods and
 * their entry points.
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

import standin.ClassPathFiles;

import standin.GameDirectory;

/**
 * Unlike Fabric Loader, mods come only from fabric.mod.json files on the class path, so built-in
 * ids like minecraft count as loaded only if such a file declares them.
 */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        gameDir = GameDirectory.get();
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                Path file = ClassPathFiles.path(files.nextElement());
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    ModMetadata metadata = new ModMetadata(json);
                    mods.putIfAbsent(metadata.getId(), new ModContainer(metadata, file.getParent()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public Collection<ModContainer> getAllMods() {
        return mods.values();
    }

    /** A new instance of every class listed under {@code key}, mod by mod. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModContainer mod : mods.values()) {
            for (String name : mod.getMetadata().getEntrypoints(key)) {
                try {
                    Class<?> cls = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                    // Every call builds new instances through the no-argument constructor; Fabric
                    // Loader caches them and also allows method and field references.
                    out.add(type.cast(cls.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Couldn't create the " + key + " entry point " + name, e);
                }
            }
        }
        return out;
    }
}
