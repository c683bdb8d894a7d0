/*
 * Stand-in for Minecraft's ClientLevel: the world the client is in. The client has one while it is
 * in a world; what the world holds is not needed yet.
 */
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
