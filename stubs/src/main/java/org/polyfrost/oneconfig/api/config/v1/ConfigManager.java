/*
 * Stand-in for OneConfig's ConfigManager (another mod, org.polyfrost): holds the config trees that mods
 * register, and keeps each tree's values in a JSON file in the config folder (the tree's id, ".json" added
 * when it has none): read when the tree is registered, written on save. Sub-trees are nested objects;
 * actions (Runnable values) aren't stored.
 */
package org.polyfrost.oneconfig.api.config.v1;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("OneConfig");
    /** Paths, files and AWT colours as plain JSON values; everything else as Gson writes it. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .registerTypeHierarchyAdapter(Path.class, new AsJson<Path>(path -> new JsonPrimitive(path.toString()), json -> Path.of(json.getAsString())))
            .registerTypeHierarchyAdapter(File.class, new AsJson<File>(file -> new JsonPrimitive(file.getPath()), json -> new File(json.getAsString())))
            .registerTypeHierarchyAdapter(Color.class, new AsJson<Color>(color -> new JsonPrimitive(color.getRGB()), json -> new Color(json.getAsInt(), true)))
            .create();
    private static ConfigManager active;

    private final Path folder;
    private final Map<String, Tree> trees = new LinkedHashMap<>();

    private ConfigManager(Path folder) {
        this.folder = folder;
    }

    public static synchronized ConfigManager active() {
        if (active == null) active = new ConfigManager(FabricLoader.getInstance().getConfigDir());
        return active;
    }

    /** The registered trees, in the order they were registered. */
    public synchronized Iterable<Tree> trees() {
        return List.copyOf(trees.values());
    }

    /** Adds a tree (in place of one with the same id) and gives it the values its file holds. */
    public synchronized void register(Tree tree) {
        trees.put(tree.getID(), tree);
        Path file = file(tree);
        if (!Files.exists(file)) return;
        try {
            read(tree, JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Couldn't read {}, keeping the values of {} as they are", file, tree.getID(), e);
        }
    }

    /** Writes the tree's values to its file; {@code false} when that failed. */
    public boolean save(Tree tree) {
        Path file = file(tree);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(write(tree)), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            LOGGER.error("Couldn't save {}", file, e);
            return false;
        }
    }

    private Path file(Tree tree) {
        String id = tree.getID();
        return folder.resolve(id.endsWith(".json") ? id : id + ".json");
    }

    private static JsonObject write(Tree tree) {
        JsonObject out = new JsonObject();
        for (Node node : tree.map.values()) {
            if (node instanceof Tree sub) {
                out.add(sub.getID(), write(sub));
            } else if (node instanceof Property<?> p && p.get() != null && !(p.get() instanceof Runnable)) {
                out.add(p.getID(), GSON.toJsonTree(p.get()));
            }
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void read(Tree tree, JsonObject json) {
        for (Node node : tree.map.values()) {
            JsonElement value = json.get(node.getID());
            if (value == null) continue;
            if (node instanceof Tree sub && value.isJsonObject()) {
                read(sub, value.getAsJsonObject());
            } else if (node instanceof Property<?> p && !Runnable.class.isAssignableFrom(p.type)) {
                ((Property) p).set(GSON.fromJson(value, p.type));
            }
        }
    }

    /** A JSON form given by two functions. */
    private record AsJson<T>(Function<T, JsonElement> write, Function<JsonElement, T> read)
            implements JsonSerializer<T>, JsonDeserializer<T> {
        @Override
        public JsonElement serialize(T value, Type type, JsonSerializationContext context) {
            return write.apply(value);
        }

        @Override
        public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            return read.apply(json);
        }
    }
}
