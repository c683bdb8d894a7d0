/*
 * Stand-in for Minecraft's ComponentPath: the chain of widgets the keyboard focus moves along. The
 * stand-in moves no focus by keyboard, so it carries nothing.
 */
package net.minecraft.client.gui;

public interface ComponentPath {
}
