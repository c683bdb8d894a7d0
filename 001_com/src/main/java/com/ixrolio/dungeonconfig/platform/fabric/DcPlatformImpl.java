/*
 * Answers DcPlatform's calls on Fabric using FabricLoader and ServerPlayNetworking. All metadata
 * getters go through mod(), which yields an empty Optional for ids that aren't loaded, so each
 * getter maps over it and returns null in that case. Authors and licenses are turned into single
 * comma-joined strings, with blank results becoming null. openModIcon merges the icon path a mod
 * declares with DcPlatform's list of common icon locations.
 */
package com.ixrolio.dungeonconfig.platform.fabric;

import com.ixrolio.dungeonconfig.platform.DcPlatform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.Person;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Fabric half of {@link DcPlatform}, reached through an Architectury {@code @ExpectPlatform} bridge. */
public final class DcPlatformImpl {
    private DcPlatformImpl() {
    }

    public static Path gameDirectory() {
        return FabricLoader.getInstance().getGameDir();
    }

    public static boolean isModLoaded(final String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    /**
     * Shared lookup for every metadata getter below; empty for any id Fabric doesn't have loaded.
     */
    private static Optional<ModContainer> mod(final String modId) {
        return FabricLoader.getInstance().getModContainer(modId);
    }

    public static @Nullable String modName(final String modId) {
        return mod(modId).map(c -> c.getMetadata().getName()).orElse(null);
    }

    public static @Nullable String modDescription(final String modId) {
        return mod(modId).map(c -> c.getMetadata().getDescription()).orElse(null);
    }

    public static @Nullable String modVersion(final String modId) {
        return mod(modId).map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse(null);
    }

    public static @Nullable String modAuthors(final String modId) {
        return mod(modId).map(c -> {
            final Collection<Person> authors = c.getMetadata().getAuthors();
            if (authors == null || authors.isEmpty()) {
                return null;
            }
            // Null or blank names are dropped before joining, so authors "A", "" and "B" give "A,
            // B"; if every name is blank the joined string is empty and becomes null.
            final String joined = authors.stream()
                    .map(Person::getName)
                    .filter(name -> name != null && !name.isBlank())
                    .collect(Collectors.joining(", "));
            return joined.isBlank() ? null : joined;
        }).orElse(null);
    }

    public static @Nullable String modLicense(final String modId) {
        return mod(modId).map(c -> {
            final Collection<String> licenses = c.getMetadata().getLicense();
            if (licenses == null || licenses.isEmpty()) {
                return null;
            }
            // Trimmed before the blank check, so a single license of " " yields null while ["MIT",
            // "Apache-2.0"] yields "MIT, Apache-2.0".
            final String joined = String.join(", ", licenses).trim();
            return joined.isBlank() ? null : joined;
        }).orElse(null);
    }

    public static boolean trySend(final ServerPlayer player, final CustomPacketPayload payload) {
        // canSend is false when the player's client has not registered a receiver for this payload
        // type, and the method then returns without sending.
        if (!ServerPlayNetworking.canSend(player, payload.type())) {
            return false;
        }
        ServerPlayNetworking.send(player, payload);
        return true;
    }

    public static @Nullable InputStream openModIcon(final String modId) {
        final Optional<ModContainer> opt = mod(modId);
        if (opt.isEmpty()) {
            return null;
        }
        final ModContainer container = opt.get();
        // Try the icon path the mod declares itself first, then common conventions as a fallback.
        final List<String> paths = new ArrayList<>();
        // The path the metadata gives for size 128 goes first in the list, ahead of all the
        // conventional candidates.
        container.getMetadata().getIconPath(128).ifPresent(paths::add);
        paths.addAll(DcPlatform.iconCandidates(modId));
        for (final String path : paths) {
            final Optional<Path> p = container.findPath(path);
            // Paths that don't resolve or point at a directory are skipped.
            if (p.isPresent() && Files.isRegularFile(p.get())) {
                // The first path that opens wins; an IOException on one path just moves on to the
                // next.
                try {
                    return Files.newInputStream(p.get());
                } catch (IOException ignored) {
                }
            }
        }
        // Null when the mod has no readable icon at any candidate path.
        return null;
    }
}
