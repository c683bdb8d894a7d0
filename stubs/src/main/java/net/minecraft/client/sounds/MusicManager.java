/*
 * Stand-in for Minecraft's MusicManager: the game's own background music. The stand-in plays none.
 */
package net.minecraft.client.sounds;

public class MusicManager {
    /** Stops the game's music; there is none playing. */
    public void stopPlaying() {
    }
}
