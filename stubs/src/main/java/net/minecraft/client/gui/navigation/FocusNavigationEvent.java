/*
 * Stand-in for Minecraft's FocusNavigationEvent: a move of the keyboard focus between widgets. The
 * stand-in moves no focus by keyboard, so it carries nothing.
 */
package net.minecraft.client.gui.navigation;

public interface FocusNavigationEvent {
}
