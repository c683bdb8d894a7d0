/*
 * Declares a synced entry motd and a server-owned entry limit, lets the server rewrite both for
 * each player before they are sent, and prints what the client holds when server values arrive and
 * again on disconnect.
 */
package com.ixrolio.dungeonconfig.testmod;

import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;

/** Test input: another mod with a synced and a server-owned entry, printing what its client sees. */
public final class SyncTestMod implements ModInitializer, ClientModInitializer {
    static final DungeonConfig CONFIG = DungeonConfig.builder("synctest").noAppearance().build();
    static final ConfigEntry<String> MOTD = CONFIG.addString("motd", "General", "default motd", "Synced").synced();
    static final ConfigEntry<Integer> LIMIT = CONFIG.addInt("limit", "General", 3, 0, 100, "Server owned").serverOwned();

    @Override
    public void onInitialize() {
        CONFIG.load();
        // The filter edits the outgoing JSON: motd gains the player's name, and limit is replaced
        // by 9.
        CONFIG.syncFilter((player, json) -> {
            json.addProperty("motd", json.get("motd").getAsString() + " for " + player.getName().getString());
            json.addProperty("limit", 9);
        });
    }

    @Override
    public void onInitializeClient() {
        // The print is handed to the client thread through execute rather than run inside the
        // callback.
        CONFIG.onServerValues(() -> Minecraft.getInstance().execute(SyncTestMod::print));
        // The print on disconnect shows which values the client holds after leaving the server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(SyncTestMod::print));
    }

    private static void print() {
        System.out.println("synctest: motd=" + MOTD.getValue() + " limit=" + LIMIT.getValue());
    }
}
