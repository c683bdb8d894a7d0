/*
 * Stand-in for NeoForge's PayloadRegistrar: registers payload types with their codec and handler, for
 * the play phase, by direction.
 */
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    /** A registered play-to-client payload. */
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, IPayloadHandler<?> handler) {
    }

    public static final Map<Identifier, Registration> TO_CLIENT = new ConcurrentHashMap<>();

    /** A registrar for payloads under a network version; the stand-in host joins every client, so versions aren't compared. */
    public PayloadRegistrar(String version) {
    }

    /** A registrar whose payloads the other side may lack; the host sends a payload only where it is received anyway. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_CLIENT.putIfAbsent(type.id(), new Registration(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }
}
