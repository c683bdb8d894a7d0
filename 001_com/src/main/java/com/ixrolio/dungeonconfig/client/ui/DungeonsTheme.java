package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.util.Json5;
import com.ixrolio.dungeonconfig.util.SafeDownloader;
import com.ixrolio.dungeonconfig.util.Threads;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntConsumer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Colour theme for the Dungeon Config screen.
 *
 * The screen reads every colour straight from the fields below, so this class IS the theme. Theming is
 * done by editing the mod's {@code colors.json5}, which is generated with one entry per colour and a
 * comment explaining it.
 *
 * Colours are written as {@code 0xAARRGGBB} in that file.
 *
 * NOTE: this is STATIC and shared. If two UI-using mods load in the same instance, the last one to apply
 * its colors.json5 wins.
 */
public final class DungeonsTheme {

    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonsTheme");
    /** Cap on how large a downloaded colors file may be. */
    private static final long MAX_COLORS_BYTES = 1024 * 1024;
    /** Palette slots we've already warned about, so a bad entry warns once instead of every reload. */
    private static final Set<String> WARNED_COLORS = new HashSet<>();

    private DungeonsTheme() {
    }

    // ----- Backgrounds -----
    public static int BG_TOP = 0xFF0B3647;
    public static int BG_MID = 0xFF0A2633;
    public static int BG_BOTTOM = 0xFF060D14;
    public static int BG_TINT = 0xFF06293A;
    public static int BG_BLOCK = 0x0EFFFFFF;
    public static int BG_STREAK = 0x2E7FE3FF;

    // ----- Header bar -----
    public static int BAR_TOP = 0xFF1B1816;
    public static int BAR_BOTTOM = 0xFF0F0D0B;
    public static int BAR_EDGE = 0xFF2C2824;

    // ----- Accents -----
    public static int ACCENT = 0xFFFFA300; // primary accent - highlights + active tab
    public static int ACCENT_LIGHT = 0xFFFFC85A;
    public static int ACCENT_DARK = 0xFFB86A00;

    // ----- Tabs -----
    public static int TAB_TEXT = 0xFF8F999E;
    public static int TAB_HOVER = 0xFFC9D1D4;
    public static int TAB_SELECTED = 0xFFF4F4F2;

    // ----- Rows -----
    public static int HEADER = 0xFFC3CDD2; // section header text
    public static int ROW = 0x2E000A12;
    public static int ROW_HOVER = 0x14FFFFFF;
    public static int ROW_SELECTED = 0x24C8E4F0;
    public static int ROW_BORDER = 0xE09FB4BF; // border shown while a dropdown is open

    // ----- Text -----
    public static int LABEL = 0xFFD6DFE2;
    public static int LABEL_DIM = 0xFF9DAAB0;
    public static int VALUE = 0xFFF2F4F2;
    public static int MUTED = 0xFF71828A;
    public static int FOOTER_TEXT = 0xFFD9E1E4;

    // ----- Value box -----
    public static int VALUE_BOX = 0xC2041722;
    public static int VALUE_BOX_HOVER = 0xD8072433;
    public static int VALUE_BOX_EDGE = 0x40A9C6D2;
    public static int CARET = 0xFFFFC85A;

    // ----- Toggle -----
    public static int TOGGLE_ON = 0xFF22D467;
    public static int TOGGLE_ON_DARK = 0xFF139A47;
    public static int TOGGLE_MARK = 0xFF0B3F20;
    public static int TOGGLE_EDGE = 0xFF07131A;
    public static int TOGGLE_OFF = 0xD0091A23;
    public static int TOGGLE_CIRCLE = 0xFF6C7C86;

    // ----- Slider -----
    public static int KNOB = 0xFFDCDDD6;
    public static int KNOB_LIGHT = 0xFFF4F4EE;
    public static int KNOB_SHADE = 0xFFA3A49E;
    public static int KNOB_DARK = 0xFF6B6C68;
    public static int SLIDER_TRACK = 0xFF2B4A58;
    public static int SLIDER_FILL = 0xFF8FD3EE;
    public static int SLIDER_FILL_DARK = 0xFF3D8FB2;

    // ----- Key chip -----
    public static int CHIP = 0xFFDCDCCD;
    public static int CHIP_SHADE = 0xFFA6A799;
    public static int CHIP_EDGE = 0xFF0C1216;
    public static int CHIP_TEXT = 0xFF1C2A1A;

    // ----- Description panel -----
    public static int PANEL = 0xE0061B25;
    public static int PANEL_FRAME = 0xFF2F5A69;
    public static int PANEL_FRAME_LIGHT = 0xFF4D7F90;
    public static int PANEL_TITLE = 0xFFDDE6EA;
    public static int PANEL_TEXT = 0xFFC7D2D7;
    public static int PANEL_DIVIDER = 0xFF2A3F4A;

    // ----- Misc -----
    public static int MODIFIED = 0xFFFFA300; // "modified" indicator text
    public static int SHADOW = 0xA0000000;

    // ----- Scrollbar -----
    public static int SCROLL_TRACK = 0x50000000;
    public static int SCROLL_THUMB = 0xFF5E7A87;
    public static int SCROLL_THUMB_HOVER = 0xFF8FA9B5;

    // ----- Dropdowns -----
    // applyFile() derives any of these the file doesn't set from the other theme colours.
    public static int DROPDOWN_BG = 0xF0081720;
    public static int DROPDOWN_BORDER = 0xE09FB4BF;
    public static int DROPDOWN_HOVER = 0x24FFFFFF;
    public static int DROPDOWN_SELECTED = 0x24C8E4F0;

    /**
     * Blends {@code a} toward {@code b} per channel. {@code t} clamps to 0..1, so an out-of-range value can
     * never extrapolate past a colour.
     */
    public static int lerp(int a, int b, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int aa = (a >>> 24), ar = (a >> 16) & 0xff, ag = (a >> 8) & 0xff, ab = a & 0xff;
        int ba = (b >>> 24), br = (b >> 16) & 0xff, bg = (b >> 8) & 0xff, bb = b & 0xff;
        return (Math.round(aa + (ba - aa) * t) << 24) | (Math.round(ar + (br - ar) * t) << 16)
                | (Math.round(ag + (bg - ag) * t) << 8) | Math.round(ab + (bb - ab) * t);
    }

    /** Returns {@code color} with its alpha scaled by {@code alpha} (clamped 0..1), keeping its hue. */
    public static int withAlpha(int color, float alpha) {
        int a = Math.round(((color >>> 24) * Math.max(0f, Math.min(1f, alpha))));
        return (a << 24) | (color & 0xFFFFFF);
    }

    // =========================================================================================
    // colors.json5 - generated with one entry per colour and a comment on each.
    // Unknown keys are ignored, and a missing file just keeps the defaults.
    // =========================================================================================

    /** A palette slot: its key, its default, how to write it back, and what its comment should say. */
    private static final class Slot {
        final String name;
        final int defaultColor;
        final IntConsumer setter;
        final String description;

        Slot(String name, int defaultColor, IntConsumer setter, String description) {
            this.name = name;
            this.defaultColor = defaultColor;
            this.setter = setter;
            this.description = description;
        }
    }

    private static Slot slot(String name, int def, IntConsumer setter, String description) {
        return new Slot(name, def, setter, description);
    }

    /** Every colour, in the order colors.json5 lists them. */
    private static final List<Slot> SLOTS = List.of(
            slot("BG_TOP", BG_TOP, v -> BG_TOP = v, "Top of the background gradient"),
            slot("BG_MID", BG_MID, v -> BG_MID = v, "Middle of the background gradient"),
            slot("BG_BOTTOM", BG_BOTTOM, v -> BG_BOTTOM = v, "Bottom of the background gradient"),
            slot("BG_TINT", BG_TINT, v -> BG_TINT = v, "Tint applied over the background picture"),
            slot("BG_BLOCK", BG_BLOCK, v -> BG_BLOCK = v, "Faint decorative blocks in the background"),
            slot("BG_STREAK", BG_STREAK, v -> BG_STREAK = v, "Vertical light streaks in the background"),

            slot("BAR_TOP", BAR_TOP, v -> BAR_TOP = v, "Top of the header bar gradient"),
            slot("BAR_BOTTOM", BAR_BOTTOM, v -> BAR_BOTTOM = v, "Bottom of the header bar gradient"),
            slot("BAR_EDGE", BAR_EDGE, v -> BAR_EDGE = v, "Header bar bottom edge line"),

            slot("TAB_TEXT", TAB_TEXT, v -> TAB_TEXT = v, "Inactive tab text"),
            slot("TAB_HOVER", TAB_HOVER, v -> TAB_HOVER = v, "Hovered tab text"),
            slot("TAB_SELECTED", TAB_SELECTED, v -> TAB_SELECTED = v, "Selected tab text"),

            slot("ACCENT", ACCENT, v -> ACCENT = v,
                    "Primary accent (orange) - used for highlights and the active tab underline"),
            slot("ACCENT_LIGHT", ACCENT_LIGHT, v -> ACCENT_LIGHT = v, "Lighter accent for gradients and glows"),
            slot("ACCENT_DARK", ACCENT_DARK, v -> ACCENT_DARK = v, "Darker accent for shadows"),

            slot("HEADER", HEADER, v -> HEADER = v, "Section header text in the list"),
            slot("ROW", ROW, v -> ROW = v, "List row background"),
            slot("ROW_HOVER", ROW_HOVER, v -> ROW_HOVER = v, "Hovered list row highlight"),
            slot("ROW_SELECTED", ROW_SELECTED, v -> ROW_SELECTED = v, "Selected list row highlight"),
            slot("ROW_BORDER", ROW_BORDER, v -> ROW_BORDER = v, "Row border when a dropdown is open"),

            slot("LABEL", LABEL, v -> LABEL = v, "Setting label text"),
            slot("LABEL_DIM", LABEL_DIM, v -> LABEL_DIM = v, "Dimmed label text (e.g. for sub-labels)"),
            slot("VALUE", VALUE, v -> VALUE = v, "Setting value text"),

            slot("VALUE_BOX", VALUE_BOX, v -> VALUE_BOX = v, "Value input box background"),
            slot("VALUE_BOX_HOVER", VALUE_BOX_HOVER, v -> VALUE_BOX_HOVER = v,
                    "Value input box background when hovered/focused"),
            slot("VALUE_BOX_EDGE", VALUE_BOX_EDGE, v -> VALUE_BOX_EDGE = v, "Value input box border"),
            slot("MUTED", MUTED, v -> MUTED = v, "Muted secondary text"),
            slot("CARET", CARET, v -> CARET = v, "Text input caret"),

            slot("TOGGLE_ON", TOGGLE_ON, v -> TOGGLE_ON = v, "Toggle switch ON fill"),
            slot("TOGGLE_ON_DARK", TOGGLE_ON_DARK, v -> TOGGLE_ON_DARK = v, "Toggle switch ON shadow"),
            slot("TOGGLE_MARK", TOGGLE_MARK, v -> TOGGLE_MARK = v, "Toggle switch ON checkmark"),
            slot("TOGGLE_EDGE", TOGGLE_EDGE, v -> TOGGLE_EDGE = v, "Toggle switch border"),
            slot("TOGGLE_OFF", TOGGLE_OFF, v -> TOGGLE_OFF = v, "Toggle switch OFF fill"),
            slot("TOGGLE_CIRCLE", TOGGLE_CIRCLE, v -> TOGGLE_CIRCLE = v, "Toggle switch OFF circle"),

            slot("KNOB", KNOB, v -> KNOB = v, "Slider knob main color"),
            slot("KNOB_LIGHT", KNOB_LIGHT, v -> KNOB_LIGHT = v, "Slider knob top highlight"),
            slot("KNOB_SHADE", KNOB_SHADE, v -> KNOB_SHADE = v, "Slider knob bottom shade"),
            slot("KNOB_DARK", KNOB_DARK, v -> KNOB_DARK = v, "Slider knob outline"),
            slot("SLIDER_TRACK", SLIDER_TRACK, v -> SLIDER_TRACK = v, "Slider track background"),
            slot("SLIDER_FILL", SLIDER_FILL, v -> SLIDER_FILL = v, "Slider filled portion"),
            slot("SLIDER_FILL_DARK", SLIDER_FILL_DARK, v -> SLIDER_FILL_DARK = v,
                    "Slider filled portion bottom edge"),

            slot("CHIP", CHIP, v -> CHIP = v, "Keybind chip background"),
            slot("CHIP_SHADE", CHIP_SHADE, v -> CHIP_SHADE = v, "Keybind chip bottom shade"),
            slot("CHIP_EDGE", CHIP_EDGE, v -> CHIP_EDGE = v, "Keybind chip border"),
            slot("CHIP_TEXT", CHIP_TEXT, v -> CHIP_TEXT = v, "Keybind chip text"),

            slot("FOOTER_TEXT", FOOTER_TEXT, v -> FOOTER_TEXT = v, "Footer (bottom bar) text"),

            slot("PANEL", PANEL, v -> PANEL = v, "Description panel background"),
            slot("PANEL_FRAME", PANEL_FRAME, v -> PANEL_FRAME = v, "Description panel frame"),
            slot("PANEL_FRAME_LIGHT", PANEL_FRAME_LIGHT, v -> PANEL_FRAME_LIGHT = v,
                    "Description panel frame highlight"),
            slot("PANEL_TITLE", PANEL_TITLE, v -> PANEL_TITLE = v, "Description panel title text"),
            slot("PANEL_TEXT", PANEL_TEXT, v -> PANEL_TEXT = v, "Description panel body text"),
            slot("PANEL_DIVIDER", PANEL_DIVIDER, v -> PANEL_DIVIDER = v, "Description panel divider line"),

            slot("MODIFIED", MODIFIED, v -> MODIFIED = v, "\"Modified\" indicator text"),
            slot("SHADOW", SHADOW, v -> SHADOW = v, "Drop shadow under panels and bars"),

            slot("SCROLL_TRACK", SCROLL_TRACK, v -> SCROLL_TRACK = v, "Scrollbar track"),
            slot("SCROLL_THUMB", SCROLL_THUMB, v -> SCROLL_THUMB = v, "Scrollbar thumb"),
            slot("SCROLL_THUMB_HOVER", SCROLL_THUMB_HOVER, v -> SCROLL_THUMB_HOVER = v,
                    "Scrollbar thumb when hovered"),

            slot("DROPDOWN_BG", DROPDOWN_BG, v -> DROPDOWN_BG = v, "Dropdown popup background"),
            slot("DROPDOWN_BORDER", DROPDOWN_BORDER, v -> DROPDOWN_BORDER = v, "Dropdown popup border"),
            slot("DROPDOWN_HOVER", DROPDOWN_HOVER, v -> DROPDOWN_HOVER = v, "Dropdown item hover highlight"),
            slot("DROPDOWN_SELECTED", DROPDOWN_SELECTED, v -> DROPDOWN_SELECTED = v,
                    "Dropdown active item highlight"));

    private static final String TEMPLATE_HEADER = "// Colours for this mod's Dungeon Config screen, in ARGB hex";

    /**
     * Sets up colors.json5 for this mod and applies it: seeds it from the mod's bundled file if missing,
     * replaces a missing or generated file with a downloaded colour set when {@code defaultColors} is a link,
     * and otherwise writes the template if there's still no file.
     *
     * @param onDownloadedColors called when a downloaded colour file lands, so the screen can repaint.
     */
    public static void loadColors(String modId, Path configDir, String defaultColors,
                                  @Nullable Runnable onDownloadedColors) {
        resetToDefaults();
        Path file = configDir.resolve("colors.json5");
        boolean fromLink = defaultColors != null && !defaultColors.isBlank()
                && SafeDownloader.isUrl(defaultColors);
        try {
            Files.createDirectories(configDir);
            // Make sure the shared media cache is set up before a linked colour set is looked up or fetched.
            if (!DungeonsMediaCache.isConfigured()) {
                Path shared = configDir.getParent() != null ? configDir.getParent().resolve("dungeonconfig") : configDir;
                DungeonsMediaCache.configure(shared.resolve("cache").resolve("media"));
            }

            // Seed from the mod's bundled colours if there's no file yet.
            if (!Files.exists(file) && modId != null
                    && DungeonsCanvas.hasResource(modId, "dungeonconfig/colors.json5")) {
                try (InputStream in = DungeonsCanvas.openResource(modId, "dungeonconfig/colors.json5")) {
                    if (in != null) Files.copy(in, file);
                }
            }
            // A linked set (single colour file, or a list) already in the cache is copied in place; otherwise
            // it's fetched in the background when there's a callback. Only a missing file or the generated
            // template is replaced.
            if (fromLink && replaceable(file)) {
                Path ready = downloadedColors(defaultColors);
                if (ready != null) {
                    Files.copy(ready, file, StandardCopyOption.REPLACE_EXISTING);
                } else if (onDownloadedColors != null) {
                    downloadColors(defaultColors, file, onDownloadedColors);
                }
            }
            if (!Files.exists(file) && !fromLink) Files.writeString(file, template());
        } catch (IOException e) {
            LOGGER.warn("Could not prepare colors.json5 in {}: {}", configDir, e.getMessage());
        }
        applyFile(file);
    }

    /** Whether {@code file} is ours to replace (missing or the generated template), not a user's edit. */
    private static boolean replaceable(Path file) {
        if (!Files.exists(file)) return true;
        try {
            return Files.readString(file).startsWith(TEMPLATE_HEADER);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The downloaded colour set on disk, or null if it hasn't arrived yet: a single colour file is it, and
     * a list resolves to a link whose cached file is the set. Reads the cache only, never the network.
     */
    private static @Nullable Path downloadedColors(String link) throws IOException {
        Path cached = DungeonsMediaCache.cached(link);
        if (cached == null) return null;
        byte[] data = Files.readAllBytes(cached);
        if (!DungeonsMediaFiles.isTextUrlList(data)) return cached;
        String picked = DungeonsMediaFiles.pickRandomUrl(data);
        return picked != null ? DungeonsMediaCache.cached(picked) : null;
    }

    /**
     * Background fetch of a default colour link into colors.json5, repainting via {@code onDownloaded} when
     * it lands. If the download is a list of links, one is picked at random and fetched.
     */
    private static void downloadColors(String link, Path file, Runnable onDownloaded) {
        DungeonsMediaCache.fetch(link, MAX_COLORS_BYTES)
                .thenCompose(downloaded -> {
                    try {
                        byte[] data = Files.readAllBytes(downloaded);
                        if (!DungeonsMediaFiles.isTextUrlList(data)) {
                            return CompletableFuture.completedFuture(downloaded);
                        }
                        String picked = DungeonsMediaFiles.pickRandomUrl(data);
                        if (picked == null) {
                            return CompletableFuture.failedFuture(
                                    new IOException("the colour list has no links"));
                        }
                        return DungeonsMediaCache.fetch(picked, MAX_COLORS_BYTES);
                    } catch (IOException e) {
                        return CompletableFuture.failedFuture(e);
                    }
                })
                .thenAccept(colors -> {
                    try {
                        if (!replaceable(file)) return; // a config editor has since written their own
                        Files.copy(colors, file, StandardCopyOption.REPLACE_EXISTING);
                        onDownloaded.run();
                    } catch (IOException e) {
                        LOGGER.warn("Couldn't save downloaded colours to {}: {}", file, e.getMessage());
                    }
                })
                .exceptionally(e -> {
                    LOGGER.warn("Couldn't fetch default colours from {}: {}", link,
                            Threads.rootMessage(e));
                    return null;
                });
    }

    /** A colors.json5 of every colour, each with its hex value and a comment explaining what it paints. */
    private static String template() {
        StringBuilder sb = new StringBuilder();
        sb.append(TEMPLATE_HEADER).append(" (alpha, red, green, blue).\n");
        sb.append("// Lines starting with // are comments. Edit a value and reopen the screen to see it.\n");
        sb.append("{\n");
        for (int i = 0; i < SLOTS.size(); i++) {
            Slot slot = SLOTS.get(i);
            sb.append("  // ").append(slot.description).append('\n');
            sb.append("  \"").append(slot.name).append("\": \"").append(hex(slot.defaultColor)).append('"');
            if (i < SLOTS.size() - 1) sb.append(',');
            sb.append('\n');
        }
        sb.append("}\n");
        return sb.toString();
    }

    private static void applyFile(Path file) {
        if (!Files.exists(file)) return;
        JsonObject json;
        // JsonElement, not JsonObject: a file holding "[...]" (or a bare string/number) parses fine, and
        // .getAsJsonObject() on that throws. Require an actual object before reading from it.
        try {
            JsonElement parsed = JsonParser.parseString(Json5.stripTrailingCommas(Files.readString(file)));
            if (!parsed.isJsonObject()) {
                throw new JsonParseException("it isn't a JSON object");
            }
            json = parsed.getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            if (WARNED_COLORS.add(file.toString())) {
                LOGGER.warn("Ignoring {}, it can't be read: {}", file, e.getMessage());
            }
            return;
        }
        for (Slot slot : SLOTS) {
            String name = slot.name;
            JsonElement element = json.get(name);
            if (element == null) continue;
            try {
                slot.setter.accept(Long.decode(element.getAsString().trim()).intValue());
            } catch (RuntimeException e) {
                if (WARNED_COLORS.add(name)) {
                    LOGGER.warn("Ignoring bad colour {} = {}: {}", name, element, e.getMessage());
                }
            }
        }
        // The dropdown colours track the other theme colours unless given their own.
        if (!json.has("DROPDOWN_BG")) DROPDOWN_BG = 0xF0000000 | (VALUE_BOX_HOVER & 0x00FFFFFF);
        if (!json.has("DROPDOWN_BORDER")) DROPDOWN_BORDER = ROW_BORDER != 0 ? ROW_BORDER : VALUE_BOX_EDGE;
        if (!json.has("DROPDOWN_HOVER")) DROPDOWN_HOVER = ROW_HOVER != 0 ? ROW_HOVER : 0x24FFFFFF;
        if (!json.has("DROPDOWN_SELECTED")) DROPDOWN_SELECTED = ROW_SELECTED != 0 ? ROW_SELECTED : withAlpha(ACCENT, 0.35f);
    }

    /** Resets every colour to its default, so no file state leaks across loads. */
    public static void resetToDefaults() {
        for (Slot slot : SLOTS) slot.setter.accept(slot.defaultColor);
    }

    private static String hex(int color) {
        return String.format(Locale.ROOT, "0x%08X", color);
    }
}
