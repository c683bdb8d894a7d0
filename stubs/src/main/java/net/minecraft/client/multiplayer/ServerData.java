/*
 * Stand-in for Minecraft's ServerData: the entry of a server the client joins over the network.
 */
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String name;
    public final String ip;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
