/*
 * Stand-in for Minecraft's NarratableEntry: something the narrator can read out, and how much it
 * wants to be read.
 */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    NarrationPriority narrationPriority();

    enum NarrationPriority {
        NONE,
        HOVERED,
        FOCUSED
    }
}
