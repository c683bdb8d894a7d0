/*
 * Stand-in for Minecraft's Connection: one end of a client-server link, which carries payloads and
 * knows which payload channels the other end receives.
 */
package net.minecraft.network;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public abstract class Connection {
    /** The payload channels the other end said it receives. */
    public final Set<Identifier> remoteChannels = ConcurrentHashMap.newKeySet();

    public abstract void send(CustomPacketPayload payload);

    public abstract void disconnect();
}
