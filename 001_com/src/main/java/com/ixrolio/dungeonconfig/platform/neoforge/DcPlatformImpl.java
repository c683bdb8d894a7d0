/*
 * Provides the NeoForge versions of the platform queries: the game directory, whether a mod is
 * loaded, mod metadata, sending a custom payload to a player, and opening a mod's icon. Every
 * per-mod lookup goes through mod(), which gives an empty result while ModList.get() is null, so
 * callers get false or null instead of an exception. Authors and license are read from several
 * metadata sources in a fixed order. Blank text becomes null so the next source is tried. The
 * class holds no state.
 */
package com.ixrolio.dungeonconfig.platform.neoforge;

import com.ixrolio.dungeonconfig.platform.DcPlatform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforgespi.language.IConfigurable;
import net.neoforged.neoforgespi.language.IModInfo;

import org.jetbrains.annotations.Nullable;

public final class DcPlatformImpl {

    private DcPlatformImpl() {}

    public static Path gameDirectory() {
        return FMLPaths.GAMEDIR.get();
    }

    public static boolean isModLoaded(String modId) {
        ModList list = ModList.get();
        return list != null && list.isLoaded(modId);
    }

    /**
     * Single entry point for per-mod lookups. An unknown id or an absent mod list both give an
     * empty Optional.
     */
    private static Optional<? extends ModContainer> mod(String modId) {
        ModList list = ModList.get();
        return list == null ? Optional.empty() : list.getModContainerById(modId);
    }

    @Nullable
    public static String modName(String modId) {
        return mod(modId).map(c -> c.getModInfo().getDisplayName()).orElse(null);
    }

    @Nullable
    public static String modDescription(String modId) {
        return mod(modId).map(c -> c.getModInfo().getDescription()).orElse(null);
    }

    /**
     * Sources are tried in order: mod config keys "authors", "mod_authors", "authorList"; then mod
     * properties "authors", then "mod_authors"; then the owning file's config. The first non-null
     * formatted value wins.
     */
    @Nullable
    public static String modAuthors(String modId) {
        IModInfo info = info(modId);
        if (info == null) return null;
        String authors = formatAuthors(firstElement(info.getConfig(), "authors", "mod_authors", "authorList"));
        if (authors == null && info.getModProperties() != null) {
            Object property = info.getModProperties().get("authors");
            if (property == null) property = info.getModProperties().get("mod_authors");
            authors = formatAuthors(property);
        }
        if (authors == null && info.getOwningFile() != null) {
            authors = formatAuthors(firstElement(info.getOwningFile().getConfig(), "authors", "mod_authors"));
        }
        return authors;
    }

    /**
     * A collection is joined with ", " after dropping nulls and entries that trim to empty, so
     * ["A", " ", "B"] gives "A, B". An all-blank collection gives null. Any other value goes
     * through text().
     */
    @Nullable
    private static String formatAuthors(@Nullable Object obj) {
        if (obj instanceof Collection<?> col) {
            String joined = col.stream()
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .collect(Collectors.joining(", "));
            return joined.isBlank() ? null : joined;
        }
        return text(obj);
    }

    /**
     * The owning file's license comes first, then the config "license" key, then the "license" mod
     * property.
     */
    @Nullable
    public static String modLicense(String modId) {
        IModInfo info = info(modId);
        if (info == null) return null;
        String license = info.getOwningFile() == null ? null : text(info.getOwningFile().getLicense());
        if (license == null) license = text(firstElement(info.getConfig(), "license"));
        if (license == null && info.getModProperties() != null) license = text(info.getModProperties().get("license"));
        return license;
    }

    @Nullable
    private static IModInfo info(String modId) {
        return mod(modId).map(ModContainer::getModInfo).orElse(null);
    }

    /**
     * Returns the value of the first key present, in argument order. Anything thrown by a lookup
     * ends the whole search with null, without trying the remaining keys.
     */
    @Nullable
    private static Object firstElement(@Nullable IConfigurable config, String... keys) {
        if (config == null) return null;
        try {
            for (String key : keys) {
                Optional<Object> value = config.getConfigElement(key);
                if (value.isPresent()) return value.get();
            }
        } catch (Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * Uses String.valueOf and trim, turning empty results into null so callers can chain fallbacks
     * with null checks.
     */
    @Nullable
    private static String text(@Nullable Object value) {
        if (value == null) return null;
        String s = String.valueOf(value).trim();
        return s.isEmpty() ? null : s;
    }

    @Nullable
    public static String modVersion(String modId) {
        Optional<? extends ModContainer> container = mod(modId);
        if (container.isEmpty()) return null;
        Object version = container.get().getModInfo().getVersion();
        // Converted with String.valueOf only, without the trimming or blank check that text()
        // applies.
        return String.valueOf(version);
    }

    /**
     * Sends only when the player has a connection and that connection reports the payload's
     * channel. A false result means nothing was sent.
     */
    public static boolean trySend(ServerPlayer player, CustomPacketPayload payload) {
        if (player.connection != null && player.connection.hasChannel(payload.type())) {
            PacketDistributor.sendToPlayer(player, payload);
            return true;
        }
        return false;
    }

    /**
     * The declared logo file is tried first, trimmed and with a leading slash removed because jar
     * paths are relative, so "/logo.png" becomes "logo.png". Then come DcPlatform.iconCandidates.
     * The first candidate that exists and opens is returned and must be closed by the caller. If
     * none opens, the result is null.
     */
    @Nullable
    public static InputStream openModIcon(String modId) {
        IModInfo info = info(modId);
        if (info == null) return null;
        JarContents contents = info.getOwningFile().getFile().getContents();
        List<String> paths = new ArrayList<>();
        info.getLogoFile()
                .map(String::trim)
                .filter(logo -> !logo.isEmpty())
                .ifPresent(logo -> paths.add(logo.startsWith("/") ? logo.substring(1) : logo));
        paths.addAll(DcPlatform.iconCandidates(modId));

        for (String path : paths) {
            if (contents.containsFile(path)) {
                try {
                    return contents.openFile(path);
                } catch (IOException ignored) {
                    // try the next candidate
                }
            }
        }
        return null;
    }
}
