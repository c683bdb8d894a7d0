/*
 * Keeps a server's forced config values in step with its players and tracks which kind of world
 * the client is in. On the server side, each joining player gets one payload per config with
 * synced entries, and resend pushes one config to everyone through the server thread. On the
 * client side, received parses the payload and applies it, and clientLeft drops those values
 * again. The server and connected flags are set and cleared from both sides, and the world-restart
 * values are released only once both are down, by whichever of serverStopped or clientLeft runs
 * last.
 */
package com.ixrolio.dungeonconfig.network;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.platform.DcPlatform;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps server-forced settings in step between the server and its players.
 */
public final class ConfigSync {
    // Whether the client is connected to a remote server.
    // False locally.
    private static volatile boolean remote;

    // Whether the client is connected to any server, hosted or remote.
    // Stays set even when no values arrived.
    private static volatile boolean connected;

    // The largest JSON text we will send as forced-settings values. Checked in both UTF-16
    // characters (cheap pre-check) and UTF-8 bytes.
    private static final int MAX_JSON_CHARS = 1024 * 1024;
    /**
     * UTF-8 never takes fewer bytes than the string has chars, so a string over MAX_JSON_CHARS
     * always fails the byte limit too; the char check only spares encoding it. For example,
     * 600,000 two-byte characters pass the char check but come to 1,200,000 bytes and are refused.
     */
    private static final int MAX_JSON_BYTES = 1_000_000;

    // The world this host is running, or null.
    // Volatile because it is set and read from different threads.
    @Nullable
    private static volatile MinecraftServer server;

    private ConfigSync() {
    }

    /**
     * Reflects the last clientJoined call and reads false again after clientLeft.
     */
    public static boolean onRemoteServer() {
        return remote;
    }

    /**
     * Whether a world is running: singleplayer or hosting a world, or being connected to a server.
     */
    public static boolean inWorld() {
        // In singleplayer the integrated server sets server; on a remote server only the connected
        // flag is set.
        return server != null || connected;
    }

    /**
     * Records the started server, so {@link #server} matches the world's lifetime.
     */
    public static void serverStarted(MinecraftServer started) {
        server = started;
    }

    /**
     * Clears the server when it stops and, unless a client connection is still open, releases the
     * world-restart values.
     */
    public static void serverStopped() {
        // Cleared before the check so that a later clientLeft sees no server and does the release
        // itself.
        server = null;
        if (!connected) {
            DungeonConfigs.releaseWorldRestartValues();
        }
    }

    @Nullable
    public static MinecraftServer server() {
        return server;
    }

    /**
     * Sends one payload per registered config; send skips configs with nothing to sync.
     */
    public static void playerJoined(ServerPlayer player) {
        for (DungeonConfig config : DungeonConfigs.all()) {
            send(player, config);
        }
    }

    private static void send(ServerPlayer player, DungeonConfig config) {
        if (!config.hasSyncedEntries()) {
            return;
        }
        try {
            // The values are built per player, so two players may receive different JSON for the
            // same config.
            String json = config.syncedValuesFor(player).toString();
            // Both limits must hold; the char test runs first so a very long string is rejected
            // without being encoded.
            if (json.length() > MAX_JSON_CHARS || json.getBytes(StandardCharsets.UTF_8).length > MAX_JSON_BYTES) {
                // Too big to send: the player keeps their own values.
                DungeonConfigMod.LOGGER.warn("[DungeonConfig] {} settings are too big to send to {} "
                    + "({} characters), so the player keeps their own", config.modId(), player.getName().getString(), json.length());
                return;
            }
            DcPlatform.trySend(player, new SyncPayload(config.modId(), json));
        } catch (Exception e) {
            // Sync is best-effort: a failure here shouldn't block the join.
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't send {} settings to {}", config.modId(),
                player.getName().getString(), e);
        }
    }

    /** Re-sends one config's forced values to every connected player. */
    public static void resend(DungeonConfig config) {
        // Capture the current server and check on its own thread that it is still running.
        MinecraftServer current = server;
        if (current == null || !config.hasSyncedEntries()) {
            return;
        }
        try {
            // Queued onto the server thread; the caller may be on any thread and returns before
            // the sends happen.
            current.execute(() -> {
                // The server may have stopped between queuing and running, so this is checked
                // again inside the task.
                if (current.isSameThread() && current.isRunning()) {
                    // A snapshot, so changes to the live player list can't disturb the loop.
                    for (ServerPlayer player : List.copyOf(current.getPlayerList().getPlayers())) {
                        send(player, config);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the task can't be queued; failures while sending are already caught per
            // player inside send.
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't resend {} settings", config.modId(), e);
        }
    }

    /**
     * Marks the client as connected, remembering whether the server is remote.
     */
    public static void clientJoined(boolean remoteServer) {
        ConfigSync.remote = remoteServer;
        // Set even when no payload ever arrives, so inWorld is true for servers without this mod's
        // values.
        connected = true;
    }

    public static void clientLeft() {
        remote = false;
        connected = false;
        // Drop the server's values so the world reverts to our own global values.
        for (DungeonConfig config : DungeonConfigs.all()) {
            // Runs for every config, including ones the server never sent values for.
            config.clearServerValues();
        }
        // With no local server still running, release the world-restart values as well.
        if (server == null) {
            // When a local server is still running, serverStopped releases them later.
            DungeonConfigs.releaseWorldRestartValues();
        }
    }

    public static void received(SyncPayload payload) {
        DungeonConfig config = DungeonConfigs.get(payload.modId());
        // Payloads for a mod id with no registered config on this client are ignored.
        if (config == null) {
            return;
        }
        try {
            JsonElement json = JsonParser.parseString(payload.json());
            // Valid JSON that is not an object, such as an array, is ignored without a warning.
            if (json.isJsonObject()) {
                config.applyServerValues(json.getAsJsonObject());
            }
        } catch (RuntimeException e) {
            // Unreadable values from the server skip this config's update rather than crash networking.
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] The server sent unreadable {} settings: {}",
                payload.modId(), e.toString());
        }
    }
}
