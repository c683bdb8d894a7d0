/*
 * Resolves one custom font per text role from an ordered list of places, caches the loaded fonts,
 * and gives drawing code either a font or null for vanilla text. configure sets the places, and
 * the first get triggers refresh. refresh builds a key naming the file or resource each role
 * resolves to, and reloads only when that key differs from the last one. load searches the places
 * for each role, borrow fills empty roles by sharing font objects, and every font other than BODY,
 * adopted ones included, gets the BODY font as its glyph fallback. All state is static and has no
 * locking.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom fonts for a GUI's text, one per {@link Role}.
 *
 * <p>Fonts come from an ordered list of {@link Place}s; for each role the
 * first place that has a font wins. A folder place looks for a file named
 * after the role ({@code title.ttf}, {@code heading.otf}, ...) or for the file
 * named in its {@code fonts.json}; a resource place tries its listed
 * {@link Source}s in order.
 *
 * <p>A role without a font of its own borrows one from another role. When no
 * font loads at all, or the font system fails, {@link #get(Role)} returns
 * null and text is drawn with the vanilla font.
 *
 * <p>The sources are checked on {@link #refresh()} and reloaded only when
 * something changed.
 */
public final class DungeonsFonts {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsUi");

    /** A role is how a node uses text: a heading, a label or a readout. */
    public enum Role {
        /**
         * load and resolveKey walk the roles in this declaration order, so it shapes the key
         * string; the borrowing in load names its roles explicitly and does not depend on this
         * order.
         */
        TITLE, HEADING, BODY, VALUE
    }

    /**
     * A resource-bundled source for one {@link Role}.
     *
     * @param namespace the resource namespace
     * @param path      the resource path within the namespace
     * @param pixelSize pixel size; {@code -1} keeps the font smooth
     */
    public record Source(String namespace, String path, int pixelSize) {}

    /** A source for fonts: either a folder or a map of resource sources per role. */
    public record Place(@Nullable Path folder, Map<Role, List<Source>> resources) {

        /** Read fonts from a folder (files named after the role). */
        public static Place folder(Path folder) {
            // A folder place has an empty resource map, and load tests folder() first, so its
            // resources are never consulted.
            return new Place(folder, Map.of());
        }

        public static Place resources(Map<Role, List<Source>> resources) {
            // The null folder is what load and resolveKey test to send this place down the
            // resource path.
            return new Place(null, resources);
        }

        /**
         * Overrides the generated record accessor only to mark the folder as nullable, since a
         * null folder marks a resource place.
         */
        @Nullable
        public Path folder() {
            return folder;
        }
    }

    /** Resource namespace, set at setup. */
    static String namespace = "dungeonsui";

    /**
     * Empty until configure is called; with no places every role stays empty, load sets failed,
     * and get returns null.
     */
    private static List<Place> places = List.of();

    /**
     * Holds only roles that have a font; after borrowing, several keys can point to the same
     * DungeonsFont object.
     */
    private static final Map<Role, DungeonsFont> fonts = new EnumMap<>(Role.class);

    /** Source state last loaded, used to skip work when nothing changed. */
    @Nullable private static String loadedKey;

    /** True once the font system has failed; nodes quietly use vanilla. */
    private static boolean failed = false;

    private DungeonsFonts() {}

    public static void setNamespace(String ns) {
        namespace = ns;
    }

    /** Builder hook: set the ordered list of font {@link Place}s, earliest wins. */
    public static void configure(List<Place> list) {
        // The copy means later changes to the caller's list have no effect, and List.copyOf
        // rejects null entries; the new places are used on the next refresh whose key differs.
        places = List.copyOf(list);
    }

    /** Re-check the sources and reload if anything changed. */
    public static void refresh() {
        // The key is rebuilt on every call, so each refresh checks directories, rereads each
        // fonts.json and stats files for every role and place, even when nothing changed.
        String key = resolveKey();
        // An equal key means every role resolves to the same file, modification time, size and
        // pixel size, so the loaded fonts are kept; a null loadedKey never matches, so the first
        // call always loads.
        if (key.equals(loadedKey)) {
            return;
        }
        // The key is stored before loading, so a load that throws is not retried until the sources
        // change.
        loadedKey = key;
        for (DungeonsFont f : fonts.values()) {
            f.release();
        }
        fonts.clear();
        // Cleared so that new sources can recover from an earlier failure; load sets it again from
        // the result.
        failed = false;
        try {
            load();
        } catch (Throwable t) {
            // Throwable is caught so that Errors from the font system also end in vanilla text
            // instead of escaping to the caller.
            fail(t);
        }
    }

    /** Disable custom fonts and release the loaded ones. Nodes draw vanilla. */
    static void fail(Throwable t) {
        // Logs only on the first failure in a row; loadedKey is kept, so the same sources are not
        // reloaded after a failure.
        if (!failed) {
            LOGGER.warn("Custom fonts disabled, the font system failed: {}", t.toString());
        }
        failed = true;
        for (DungeonsFont f : fonts.values()) {
            f.release();
        }
        fonts.clear();
    }

    /** Free the cached glyphs of every font size unused since {@code usedSince}. */
    static void dropUnusedStrikes(int usedSince) {
        // The HashSet removes the duplicates that borrowing creates, so each font is trimmed once;
        // adopted fonts are added because they are not in the map.
        Set<DungeonsFont> all = new HashSet<>(fonts.values());
        all.addAll(adopted);
        for (DungeonsFont f : all) {
            f.dropStrikesBefore(usedSince);
        }
    }

    /**
     * Caller-owned fonts. refresh and fail never release them; load points their fallback at the
     * new BODY font.
     */
    private static final Set<DungeonsFont> adopted = new LinkedHashSet<>();

    /**
     * Register a font the caller built themselves. Glyphs it lacks are drawn
     * with the BODY font. Undone by {@link #disown(DungeonsFont)}.
     */
    public static void adopt(DungeonsFont font) {
        // Adopting the same font twice is ignored and does not reset its fallback.
        if (!adopted.add(font)) {
            return;
        }
        // If BODY is not loaded yet the fallback stays as it is until the next load sets it, and a
        // font that is itself BODY gets no fallback to itself.
        DungeonsFont body = fonts.get(Role.BODY);
        if (body != null && body != font) {
            font.fallback = body;
        }
    }

    /** Release a font adopted by a call site that no longer needs it. */
    public static void disown(DungeonsFont font) {
        // Disowning a font that was never adopted does nothing, so only adopted fonts are released
        // here.
        if (adopted.remove(font)) {
            font.release();
        }
    }

    /** Load every role from the places, then fill the gaps by borrowing. */
    private static void load() {
        for (Role role : Role.values()) {
            DungeonsFont font = null;
            for (Place place : places) {
                // readOverrides is called again for each role and place, so fonts.json is read
                // once per lookup.
                font = place.folder() != null
                    ? fromFolder(place.folder(), role, readOverrides(place.folder()))
                    : fromResources(place, role);
                // A place whose file exists but fails to load also gives null, so the search moves
                // on to the next place.
                if (font != null) {
                    break;   // first Place that has a file for this role wins
                }
            }
            if (font != null) {
                fonts.put(role, font);
            }
        }

        // A missing value borrows title and vice versa, heading and body do the
        // same, then any role still empty takes body, and finally title.
        borrow(Role.VALUE, Role.TITLE);
        borrow(Role.TITLE, Role.VALUE);
        borrow(Role.HEADING, Role.BODY);
        borrow(Role.BODY, Role.HEADING);
        // Example: only heading.ttf is found, so BODY borrows HEADING, and here TITLE and VALUE
        // take BODY, so all four roles share one font.
        for (Role role : Role.values()) {
            borrow(role, Role.BODY);
        }
        // This only matters when BODY is still empty, which means HEADING was empty too; for
        // example, with only title.ttf, VALUE has already taken TITLE and here HEADING and BODY
        // take it.
        for (Role role : Role.values()) {
            borrow(role, Role.TITLE);
        }

        // Glyphs a font does not carry are drawn with the BODY font.
        DungeonsFont body = fonts.get(Role.BODY);
        for (DungeonsFont f : fonts.values()) {
            if (f != body) {
                f.fallback = body;
            }
        }
        for (DungeonsFont f : adopted) {
            // Adopted fonts are re-pointed on every load, so they follow the newest BODY font.
            f.fallback = f == body ? null : body;
        }

        // Failure here means no role loaded; a single loaded font is enough, because borrowing
        // spreads it to every role.
        failed = fonts.isEmpty();
    }

    /** Fill an empty {@code role} from {@code from}, sharing the loaded font. */
    private static void borrow(Role role, Role from) {
        // Puts the same object, not a copy, so releasing one role's font releases it for every
        // role that borrowed it.
        if (!fonts.containsKey(role) && fonts.containsKey(from)) {
            fonts.put(role, fonts.get(from));
        }
    }

    /** The font for a role, or null to draw with vanilla text. */
    public static DungeonsFont get(Role role) {
        // Lazy first load, so callers need no explicit refresh before the first get.
        if (loadedKey == null) {
            refresh();
        }
        return failed ? null : fonts.get(role);
    }

    // ---- folder scan -----------------------------------------------------

    /** Identity of the font sources. Folder sources key by file, resources by name. */
    private static String resolveKey() {
        // Example of the result:
        // "TITLE=<path>@<millis>/<size>#0;HEADING=;BODY=ns:fonts/b.ttf#-1;VALUE=;" followed by
        // each fonts.json stamp.
        StringBuilder key = new StringBuilder();
        // Which file each role resolves to within each source, in order.
        for (Role role : Role.values()) {
            key.append(role).append('=');
            for (Place place : places) {
                String found = place.folder() != null
                    ? folderFile(place.folder(), role, readOverrides(place.folder()))
                    : resourceFile(place, role);
                // Mirrors the search order in load, but records the first source that exists, not
                // whether it will load.
                if (found != null) {
                    key.append(found);
                    break;
                }
            }
            key.append(';');
        }
        // Stamp each folder's fonts.json so editing one reloads the fonts.
        for (Place place : places) {
            // Stamps every folder's fonts.json, even one that changes no role's file, so any edit
            // to it forces a reload.
            Path json = place.folder() == null ? null : place.folder().resolve("fonts.json");
            if (json != null && Files.isRegularFile(json)) {
                key.append(stamp(json));
            }
        }
        return key.toString();
    }

    private static String stamp(Path file) {
        try {
            // Path, modification time in milliseconds and byte size, so replacing a font file
            // changes the key.
            return file + "@" + Files.getLastModifiedTime(file).toMillis() + "/" + Files.size(file);
        } catch (IOException | RuntimeException e) {
            // If the file cannot be stat'ed, the bare path still gives a key that differs from the
            // stamped form.
            return file.toString();
        }
    }

    /** Stable id of the folder file a role binds to, or null if none. */
    @Nullable
    private static String folderFile(Path dir, Role role, JsonObject overrides) {
        Spec spec = spec(dir, role, overrides);
        // The pixel size is appended because a change only to size or smoothing leaves the file
        // stamp as it was.
        return spec == null ? null : stamp(spec.path()) + "#" + spec.pixelSize();
    }

    /** Stable id of the resource a role binds to, or null if none. */
    @Nullable
    private static String resourceFile(Place place, Role role) {
        for (Source source : place.resources().getOrDefault(role, List.of())) {
            // A resource is keyed by its name and size only, so a changed resource with the same
            // name does not trigger a reload.
            if (DungeonsCanvas.hasResource(source.namespace(), source.path())) {
                return source.namespace() + ":" + source.path() + "#" + source.pixelSize();
            }
        }
        return null;
    }

    /** Resolved source for a role: the file to read and the pixel size to cut. */
    private record Spec(Path path, String file, int pixelSize) {}

    /** Resolve a role's font file and size, or null if the folder has none. */
    @Nullable
    private static Spec spec(Path dir, Role role, JsonObject overrides) {
        // For example, HEADING becomes "heading", used both as the fonts.json key and as the
        // drop-in file base name.
        String key = role.name().toLowerCase(Locale.ROOT);
        try {
            if (!Files.isDirectory(dir)) {
                return null;
            }
            String file = null;
            int pixelSize = 0;

            // A string value names the file; an object can set file, pixelSize and smooth, and
            // smooth true forces -1 over any pixelSize; an object without file keeps its pixelSize
            // and falls through to the drop-in name.
            JsonElement spec = overrides.get(key);
            if (spec != null && spec.isJsonPrimitive()) {
                file = spec.getAsString();
            } else if (spec != null && spec.isJsonObject()) {
                JsonObject o = spec.getAsJsonObject();
                if (o.has("file")) file = o.get("file").getAsString();
                if (o.has("pixelSize")) pixelSize = o.get("pixelSize").getAsInt();
                if (o.has("smooth") && o.get("smooth").getAsBoolean()) pixelSize = -1;
            }
            if (file == null) {
                // Drop-in convention: a file named after the role, e.g. title.ttf.
                for (String ext : new String[]{".ttf", ".otf"}) {
                    if (Files.isRegularFile(dir.resolve(key + ext))) {
                        file = key + ext;
                        break;
                    }
                }
            }
            if (file == null) {
                return null;
            }
            // No climbing out of the fonts folder.
            Path path = dir.resolve(file).normalize();
            if (!path.startsWith(dir.normalize()) || !Files.isRegularFile(path)) {
                return null;
            }
            return new Spec(path, file, pixelSize);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The fonts.json object, or empty if absent or unreadable. */
    private static JsonObject readOverrides(Path dir) {
        Path json = dir.resolve("fonts.json");
        if (!Files.isRegularFile(json)) {
            return new JsonObject();
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(json));
            // A root that is valid JSON but not an object, such as an array, is treated like an
            // empty file.
            return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            // readOverrides also runs on every refresh through resolveKey, so a broken fonts.json
            // logs this each time.
            LOGGER.warn("Ignoring {}: {}", json, e.getMessage());
            return new JsonObject();
        }
    }

    @Nullable
    private static DungeonsFont fromFolder(Path dir, Role role, JsonObject overrides) {
        Spec spec = spec(dir, role, overrides);
        if (spec == null) {
            return null;
        }
        try {
            // Passes the relative file name and the raw bytes, with pixelSize 0 unless fonts.json
            // set one; catching Throwable means any failure while loading skips only this place.
            return DungeonsFont.load(spec.file(), Files.readAllBytes(spec.path()), spec.pixelSize());
        } catch (Throwable t) {
            LOGGER.warn("Could not load the {} font from {}: {}",
                role.name().toLowerCase(Locale.ROOT), dir, t.toString());
            return null;
        }
    }

    @Nullable
    private static DungeonsFont fromResources(Place place, Role role) {
        for (Source source : place.resources().getOrDefault(role, List.of())) {
            DungeonsFont font;
            try (InputStream in = DungeonsCanvas.openResource(source.namespace(), source.path())) {
                // Java's try-with-resources allows a null resource and skips its close, so a
                // missing resource simply moves on to the next source.
                if (in == null) {
                    continue;
                }
                font = DungeonsFont.load(source.namespace() + ":" + source.path(),
                    in.readAllBytes(), source.pixelSize());
            } catch (Throwable t) {
                LOGGER.warn("Could not load font {}:{}: {}", source.namespace(), source.path(), t.toString());
                continue;
            }
            // The first source that opens and loads wins; a source that throws is logged and
            // skipped.
            return font;
        }
        return null;
    }
}
