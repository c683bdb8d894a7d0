/*
 * Stand-in for Minecraft's MouseButtonEvent: a mouse button going down or up at a GUI position, with
 * the GLFW modifier bits held with it (button 0 is the left one, 1 the right one).
 */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
}
