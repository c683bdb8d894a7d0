/*
 * One reloadable config of another mod, kept in Constants.CONFIG_ENTRIES under its name: the mod's own
 * config object and the JSON file it is read from with Constants.GSON.
 */
package com.ixrolio.almanac.config;

import com.google.gson.InstanceCreator;
import com.ixrolio.almanac.Constants;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigEntry<T> {
    private final Path file;
    private final T config;

    public ConfigEntry(Path file, T config) {
        this.file = file;
        this.config = config;
    }

    /**
     * Reads the file into the config object itself, so the mod's references see the new values (a field the file
     * lacks keeps its value), then writes the object back so that the file holds every field.
     */
    public void reload() throws IOException {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                Constants.GSON.newBuilder().registerTypeAdapter(config.getClass(), (InstanceCreator<T>) type -> config).create()
                        .fromJson(reader, config.getClass());
            }
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, Constants.GSON.toJson(config));
    }
}
