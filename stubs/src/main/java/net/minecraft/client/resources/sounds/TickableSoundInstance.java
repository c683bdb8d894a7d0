/*
 * Stand-in for Minecraft's TickableSoundInstance: a sound the engine ticks while it plays, until it
 * says it has stopped.
 */
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
