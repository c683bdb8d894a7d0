/*
 * Stand-in for Minecraft's CharacterEvent: a character typed, with the GLFW modifier bits held.
 */
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
