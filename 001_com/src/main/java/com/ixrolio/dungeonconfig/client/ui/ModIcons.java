package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.platform.DcPlatform;
import com.ixrolio.dungeonconfig.util.ImageDecoder;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Loads and caches mod icons. The loader's declared icon is tried first, then
 * a few modid-convention resource paths as a fallback.
 * <p>
 * Icons are uploaded under a stable id per mod ({@code mod_icon/<modid>}).
 * Cache entries are never evicted.
 */
public final class ModIcons {

    /** Cache key → decoded texture, or empty for negative results (failed/missing). */
    private static final Map<String, Optional<DungeonsCanvas.Texture>> CACHE = new ConcurrentHashMap<>();

    private static DungeonsCanvas.@Nullable Texture genericIcon;

    private ModIcons() {}

    /**
     * Resolved icon for a mod id, or null if the mod has no loadable icon.
     * Failures are cached too — a modid with no icon costs one probe per process.
     */
    public static DungeonsCanvas.@Nullable Texture get(String modId) {
        String key = modId.toLowerCase(Locale.ROOT);
        return CACHE.computeIfAbsent(key, ModIcons::load).orElse(null);
    }

    /** The mod's icon, or the generic icon when it has no loadable one. */
    public static DungeonsCanvas.Texture getOrDefault(String modId) {
        DungeonsCanvas.Texture tex = get(modId);
        return tex != null ? tex : getGeneric();
    }

    public static boolean has(String modId) {
        return get(modId) != null;
    }

    private static Optional<DungeonsCanvas.Texture> load(String modId) {
        try {
            // Declared icon metadata first.
            InputStream stream = DcPlatform.openModIcon(modId);

            // Modid-convention fallbacks for mods without a metadata entry.
            if (stream == null) stream = tryOpenResource(modId, "icon.png");
            if (stream == null) stream = tryOpenResource(modId, modId + ".png");
            if (stream == null) stream = tryOpenResource(modId, "textures/gui/icon.png");

            if (stream != null) {
                try (InputStream in = stream) {
                    byte[] data = in.readAllBytes();
                    ImageDecoder.Image image = ImageDecoder.decode(data);
                    if (image != null && image.width() > 0 && image.height() > 0) {
                        // Stable per-modid id, keyed to the lowercased mod id.
                        return Optional.of(DungeonsCanvas.upload("dungeonconfig", "mod_icon/" + modId, image.argb(), image.width(), image.height(), true));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return Optional.empty();
    }

    private static InputStream tryOpenResource(String namespace, String path) {
        try {
            return DungeonsCanvas.openResource(namespace, path);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Generic mod icon texture — a bordered gradient square reused when a mod
     * has no loadable icon.
     */
    public static DungeonsCanvas.Texture getGeneric() {
        if (genericIcon == null) {
            genericIcon = createGeneric();
        }
        return genericIcon;
    }

    private static DungeonsCanvas.Texture createGeneric() {
        int w = 64, h = 64;
        int[] pixels = new int[w * h];
        int borderColor = 0xFF2F5A69;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x <= 1 || x >= w - 2 || y <= 1 || y >= h - 2) {
                    pixels[y * w + x] = borderColor;
                } else {
                    // Vertical two-tone gradient
                    float t = (float) y / (h - 1);
                    int r = Math.round(10f * (1f - t) + 6f * t);
                    int g = Math.round(38f * (1f - t) + 27f * t);
                    int b = Math.round(51f * (1f - t) + 37f * t);
                    pixels[y * w + x] = 0xF0000000 | (r << 16) | (g << 8) | b;
                }
            }
        }
        return DungeonsCanvas.upload("dungeonconfig", "mod_icon/generic", pixels, w, h, true);
    }

    /**
     * First letter or digit of a name, uppercased, with formatting codes
     * stripped. Falls back to the first character, or "?" for a blank name.
     */
    public static String getInitial(@Nullable String name) {
        if (name == null || name.isBlank()) return "?";
        name = name.replaceAll("§[0-9a-fk-orA-FK-OR]", "").trim();
        if (name.isEmpty()) return "?";
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                return String.valueOf(Character.toUpperCase(ch));
            }
        }
        return name.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
