/*
 * Static front that loader-independent code calls for game directory, mod metadata, icons and
 * packet sending. Each method marked @ExpectPlatform passes its arguments straight to the
 * same-named method of the Fabric DcPlatformImpl and returns its result unchanged. iconCandidates
 * is the one shared implementation; DcPlatformImpl.openModIcon uses it as the fallback list after
 * a mod's declared icon path, and ConfigSync sends its packets through trySend.
 */
package com.ixrolio.dungeonconfig.platform;

import com.ixrolio.dungeonconfig.platform.fabric.DcPlatformImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;
import dev.architectury.injectables.annotations.ExpectPlatform$Transformed;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the common (loader-free) code needs from whichever loader it is
 * running on. Each function delegates to the loader-specific
 * {@code DcPlatformImpl}.
 */
public final class DcPlatform {
    private DcPlatform() {
    }

    /** Paths inside a mod's jar where an icon is commonly found. */
    public static List<String> iconCandidates(final String modId) {
        // Order matters: openModIcon tries these in list order and opens the first regular file
        // found. For modId "foo" that is icon.png, icon.jpg, icon.jpeg, foo.png, foo.jpg,
        // foo.jpeg, assets/foo/icon.png, then assets/foo/foo.png.
        return List.of(
                "icon.png", "icon.jpg", "icon.jpeg",
                modId + ".png", modId + ".jpg", modId + ".jpeg",
                "assets/" + modId + "/icon.png",
                "assets/" + modId + "/" + modId + ".png");
    }

    /** Path to the directory the game is running out of. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static Path gameDirectory() {
        return DcPlatformImpl.gameDirectory();
    }

    /** {@code true} when {@code modId} is currently installed and loaded. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static boolean isModLoaded(final String modId) {
        return DcPlatformImpl.isModLoaded(modId);
    }

    /** Returns the human-readable name of {@code modId}, or {@code null} when it isn't loaded. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static @Nullable String modName(final String modId) {
        return DcPlatformImpl.modName(modId);
    }

    /** Returns the short description of {@code modId}, or {@code null} when it isn't loaded or has none. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static @Nullable String modDescription(final String modId) {
        return DcPlatformImpl.modDescription(modId);
    }

    /** Returns the version of {@code modId} as declared in its metadata, or {@code null} when it isn't loaded. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static @Nullable String modVersion(final String modId) {
        return DcPlatformImpl.modVersion(modId);
    }

    /** Returns a readable list of {@code modId}'s authors (joined with ", "), or {@code null} when there are none. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static @Nullable String modAuthors(final String modId) {
        return DcPlatformImpl.modAuthors(modId);
    }

    /** Returns {@code modId}'s license (joined with ", " when there's more than one), or {@code null} when there is none. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static @Nullable String modLicense(final String modId) {
        return DcPlatformImpl.modLicense(modId);
    }

    /** Sends {@code payload} only if the player's client can actually handle that channel, i.e. the other side has the mod installed. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static boolean trySend(final ServerPlayer player, final CustomPacketPayload payload) {
        // Returns false without sending when the client can't receive the payload; ConfigSync
        // ignores this result.
        return DcPlatformImpl.trySend(player, payload);
    }

    /** Opens a stream of the icon image bundled with {@code modId}'s jar, or {@code null} when it isn't installed / has no readable icon. */
    @ExpectPlatform
    @ExpectPlatform$Transformed
    public static @Nullable InputStream openModIcon(final String modId) {
        // When a stream is returned it is open, and the caller must close it.
        return DcPlatformImpl.openModIcon(modId);
    }
}
