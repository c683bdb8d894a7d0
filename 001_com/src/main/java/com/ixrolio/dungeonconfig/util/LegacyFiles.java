/*
 * Loads old config files and turns them into flat lookups of plain Java values. read picks
 * Toml.parse or JSON parsing by file extension and always returns a top-level object. flatten maps
 * every nested key to a dotted path, and toJava converts each raw value to a Boolean, number,
 * String or List. Callers typically read a file, flatten it, then convert the values they need.
 */
package com.ixrolio.dungeonconfig.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Reads legacy config files (TOML or JSON) into JSON trees. */
public final class LegacyFiles {
    private LegacyFiles() {
    }

    /** Parses one legacy config file into a tree; throws when it isn't readable. */
    public static JsonObject read(final Path file) throws IOException {
        final String text = Files.readString(file, StandardCharsets.UTF_8);
        // The extension check ignores case, so ".TOML" also goes to Toml; every other name is
        // parsed as JSON after Json5.stripTrailingCommas.
        if (file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".toml")) {
            return Toml.parse(text);
        }
        final JsonElement parsed = JsonParser.parseString(Json5.stripTrailingCommas(text));
        // A top-level array or primitive is rejected with JsonParseException, which is unchecked,
        // so callers must catch it as well as IOException.
        if (!parsed.isJsonObject()) {
            throw new JsonParseException("not a JSON object");
        }
        return parsed.getAsJsonObject();
    }

    /** Flattens a tree into dotted-path -> raw value pairs. */
    public static Map<String, JsonElement> flatten(final JsonObject json) {
        final Map<String, JsonElement> out = new LinkedHashMap<>();
        flatten("", json, out);
        return out;
    }

    private static void flatten(final String prefix, final JsonObject json, final Map<String, JsonElement> out) {
        for (final Map.Entry<String, JsonElement> e : json.entrySet()) {
            // Parents are stored as well as leaves: {"a":{"b":1}} yields "a" mapped to the inner
            // object and "a.b" mapped to 1.
            final String path = prefix.isEmpty() ? e.getKey() : prefix + "." + e.getKey();
            out.put(path, e.getValue());
            if (e.getValue().isJsonObject()) {
                flatten(path, e.getValue().getAsJsonObject(), out);
            }
        }
    }

    /** A legacy value as a Java object: Boolean, Integer, Long, Double, String or List; null for anything else. */
    public static @Nullable Object toJava(final JsonElement value) {
        if (value instanceof final JsonPrimitive p) {
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) {
                final Number n = p.getAsNumber();
                final double d = n.doubleValue();
                // Whether the number is a Double depends on its text as well as its value: "2.0"
                // becomes Double 2.0 because it contains a dot, while "5" goes on as a whole
                // number.
                if (d != Math.rint(d) || Double.isInfinite(d) || p.getAsString().contains(".")) {
                    return d;
                }
                final long l = n.longValue();
                // Whole numbers that fit in an int become Integer, so 5 is an Integer and
                // 3000000000 is a Long.
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : l;
            }
            return p.getAsString();
        }
        if (value instanceof final JsonArray array) {
            final List<Object> list = new ArrayList<>();
            for (final JsonElement el : array) {
                final Object item = toJava(el);
                // Elements converting to null, such as nested objects or JSON null, are left out,
                // so the list can be shorter than the array.
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
        // JSON objects and JSON null end up here.
        return null;
    }
}
