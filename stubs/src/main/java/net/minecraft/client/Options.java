/*
 * Stand-in for Minecraft's Options: the client's key mappings.
 */
package net.minecraft.client;

public class Options {
    public KeyMapping[] keyMappings = new KeyMapping[0];

    public void save() {
    }
}
