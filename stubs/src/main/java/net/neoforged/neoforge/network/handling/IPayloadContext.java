/*
 * Stand-in for NeoForge's IPayloadContext: what a payload handler can do, such as running work on the
 * game thread.
 */
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    void enqueueWork(Runnable task);
}
