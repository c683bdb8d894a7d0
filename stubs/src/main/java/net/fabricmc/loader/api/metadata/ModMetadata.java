/*
 * Stand-in for Fabric Loader's ModMetadata: what a mod's fabric.mod.json says about it.
 */
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.fabricmc.loader.api.Version;

/**
 * Reads the JSON on every call without checking it first; a missing id makes getId throw, where
 * Fabric Loader rejects the file at load.
 */
public final class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) {
        this.json = json;
    }

    private String string(String key, String fallback) {
        return json.has(key) ? json.get(key).getAsString() : fallback;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public String getName() {
        return string("name", getId());
    }

    public String getDescription() {
        return string("description", "");
    }

    public Version getVersion() {
        // A missing version becomes "0", unparsed; Fabric Loader requires the field.
        String version = string("version", "0");
        return () -> version;
    }

    public Collection<Person> getAuthors() {
        List<Person> out = new ArrayList<>();
        if (json.has("authors")) {
            for (JsonElement e : json.getAsJsonArray("authors")) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("name").getAsString() : e.getAsString();
                out.add(() -> name);
            }
        }
        return out;
    }

    public Collection<String> getLicense() {
        List<String> out = new ArrayList<>();
        JsonElement license = json.get("license");
        if (license != null && license.isJsonArray()) license.getAsJsonArray().forEach(e -> out.add(e.getAsString()));
        else if (license != null) out.add(license.getAsString());
        return out;
    }

    /** The icon for {@code size}: the one path given, or the smallest listed size at least that big (else the biggest). */
    public Optional<String> getIconPath(int size) {
        JsonElement icon = json.get("icon");
        if (icon == null) return Optional.empty();
        if (!icon.isJsonObject()) return Optional.of(icon.getAsString());
        TreeMap<Integer, String> sizes = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : icon.getAsJsonObject().entrySet()) sizes.put(Integer.parseInt(e.getKey()), e.getValue().getAsString());
        Map.Entry<Integer, String> fit = sizes.ceilingEntry(size);
        return Optional.ofNullable(fit != null ? fit.getValue() : sizes.isEmpty() ? null : sizes.lastEntry().getValue());
    }

    /** The class names listed under an entry point key. */
    public List<String> getEntrypoints(String key) {
        List<String> out = new ArrayList<>();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                // An entry's adapter is ignored; only its value is read.
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }
}
