/*
 * Stand-in for Minecraft's ServerData: the entry of a server the client joins over the network. The
 * project only asks whether there is one, so its name and address are not kept.
 */
package net.minecraft.client.multiplayer;

public class ServerData {
    public ServerData(String name, String ip) {
    }
}
