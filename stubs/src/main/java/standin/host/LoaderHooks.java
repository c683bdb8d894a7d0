/*
 * Part of the stand-in host: what the loader in use (Fabric or NeoForge) does at the moments the
 * host reaches: its payload codecs, and its events for servers starting and stopping, players
 * joining, and the client joining, leaving and receiving payloads.
 */
package standin.host;

import java.util.Set;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jetbrains.annotations.Nullable;

public interface LoaderHooks {
    /** The codec registered for payloads of {@code id} going to the client, or to the server. */
    @Nullable StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(boolean clientbound, Identifier id);

    /** The payload ids the client has receivers for. */
    Set<Identifier> clientReceives();

    void serverStarted(MinecraftServer server);

    void serverStopped(MinecraftServer server);

    void playerJoined(ServerGamePacketListenerImpl listener, MinecraftServer server);

    void clientJoined(ClientPacketListener listener);

    void clientLeft(ClientPacketListener listener);

    void clientReceived(CustomPacketPayload payload);
}
