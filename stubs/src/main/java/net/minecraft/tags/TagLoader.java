/*
 * Stand-in for Minecraft's TagLoader: reads the tag files of one registry from every
 * data/<namespace>/tags/<registry>/ folder on the class path. A file lists ids and "#tag"
 * references under "values"; files of the same tag add up, unless one says "replace": true.
 */
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import standin.ClassPathFiles;

public final class TagLoader {
    private TagLoader() {
    }

    /** Each tag of the registry whose tags live in {@code directory} (e.g. "tags/block"), with its entries as written. */
    public static Map<Identifier, List<String>> load(String directory) {
        Map<Identifier, List<String>> tags = new HashMap<>();
        ClassPathFiles.forEach("data", (name, file) -> {
            int slash = name.indexOf('/');
            String inside = name.substring(slash + 1);
            if (slash < 0 || !inside.startsWith(directory + "/") || !inside.endsWith(".json")) return;
            Identifier id = Identifier.fromNamespaceAndPath(name.substring(0, slash),
                    inside.substring(directory.length() + 1, inside.length() - ".json".length()));
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<String> values = tags.computeIfAbsent(id, k -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                for (JsonElement value : json.getAsJsonArray("values")) values.add(value.getAsString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return tags;
    }
}
