/*
 * Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play packets are coded with.
 */
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
