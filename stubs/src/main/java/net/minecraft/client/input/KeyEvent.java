/*
 * Stand-in for Minecraft's KeyEvent: a keyboard key going down, up or repeating, as the window reports
 * it: the GLFW key code, the SDL scancode of the key, and the GLFW modifier bits held with it.
 */
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
