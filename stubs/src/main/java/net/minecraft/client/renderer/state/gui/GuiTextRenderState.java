/*
 * Stand-in for Minecraft's GuiTextRenderState: a line of text a frame draws with the game's font, at
 * a position through the pose, with an optional shadow, clipped to the scissor.
 */
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

public record GuiTextRenderState(Font font, String text, Matrix3x2f pose, int x, int y, int color, boolean dropShadow,
                                 @Nullable ScreenRectangle scissorArea) {
    /** Where the text lands at GUI coordinates, its width and line height through the pose. */
    public ScreenRectangle bounds() {
        return new ScreenRectangle(x, y, font.width(text), font.lineHeight - 1).transformMaxBounds(pose);
    }
}
