/*
 * Record carrying one mod id and its synced settings as JSON text; TYPE and STREAM_CODEC are what
 * both sides register the packet under and how it is written to the wire.
 */
package com.ixrolio.dungeonconfig.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.NotNull;

/**
 * Sent server -> client carrying a JSON object of a mod's synced settings.
 */
public record SyncPayload(String modId, String json) implements CustomPacketPayload {
    /** The wire id under which both sides register this packet. */
    public static final Type<@NotNull SyncPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("dungeonconfig", "sync"));

    /**
     * Writes modId then json as length-capped UTF-8 strings, and reads them back in that order; a
     * mod id over 64 or JSON over 1 << 20 (1,048,576) characters fails the codec, which
     * ConfigSync.send catches and logs.
     */
    public static final StreamCodec<ByteBuf, SyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64), SyncPayload::modId,
            ByteBufCodecs.stringUtf8(1 << 20), SyncPayload::json,
            SyncPayload::new);

    @Override
    public @NotNull Type<? extends @NotNull CustomPacketPayload> type() {
        return TYPE;
    }
}
