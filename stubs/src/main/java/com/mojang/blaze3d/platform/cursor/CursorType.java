/*
 * Stand-in for Minecraft's CursorType: a mouse cursor shape a screen asks for.
 */
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {
}
