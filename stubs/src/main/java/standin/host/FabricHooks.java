/*
 * Part of the stand-in host: Fabric Loader's side of it. Runs the mods' entry points in the loader's
 * order (every "main", then every "client" on the client) and fires Fabric API's events at the
 * moments the host reaches.
 */
package standin.host;

import com.terraformersmc.modmenu.ModMenu;

import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

final class FabricHooks implements LoaderHooks {
    void runEntryPoints(boolean client) {
        for (ModInitializer main : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            Console.out("Entry point main: " + main.getClass().getName());
            main.onInitialize();
        }
        if (!client) return;
        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            Console.out("Entry point client: " + init.getClass().getName());
            init.onInitializeClient();
        }
        // Mod Menu is set up by a direct call after the loop, where the real loader would reach it
        // as one of the client entry points.
        ModMenu.onInitializeClient();
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(boolean clientbound, Identifier id) {
        // Only clientbound payload types get a codec here; a serverbound id gives null instead of
        // a lookup in Fabric API's serverbound play registry.
        return clientbound ? PayloadTypeRegistry.clientboundPlay().codec(id) : null;
    }

    @Override
    public Set<Identifier> clientReceives() {
        return ClientPlayNetworking.receivers();
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void playerJoined(ServerGamePacketListenerImpl listener, MinecraftServer server) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, listener::send, server);
    }

    @Override
    public void clientJoined(ClientPacketListener listener) {
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(listener, listener.getConnection()::send, Minecraft.getInstance());
    }

    @Override
    public void clientLeft(ClientPacketListener listener) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(listener, Minecraft.getInstance());
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void clientReceived(CustomPacketPayload payload) {
        ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.receiver(payload.type().id());
        if (handler != null) handler.receive(payload, Minecraft::getInstance);
    }
}
