/*
 * Stand-in for Minecraft's Language: the en_us translations of every assets/<namespace>/lang/en_us.json
 * on the class path, read once.
 */
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import standin.ClassPathFiles;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    private Language() {
        try {
            for (Path file : ClassPathFiles.list("assets")) {
                // Reads the en_us.json of every namespace, and on a duplicate key the first file
                // read keeps its value; Minecraft's default Language reads only the minecraft
                // namespace's en_us.json.
                if (!file.toString().endsWith("/lang/en_us.json")) continue;
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(e -> table.putIfAbsent(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Couldn't read the translations", e);
        }
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }
}
