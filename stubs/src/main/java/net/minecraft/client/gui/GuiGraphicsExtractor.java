/*
 * Stand-in for Minecraft's GuiGraphicsExtractor: what a screen draws, collected for the renderer.
 * This holds only what the mods' JEI widgets call, each draw kept as a line of text.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + Integer.toHexString(color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add("text " + x + "," + y + " " + text);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, @Nullable Quaternionf cameraOrientation,
                       int x0, int y0, int x1, int y1) {
        drawn.add("entity " + x0 + "," + y0 + " " + x1 + "," + y1 + " scale " + scale);
    }

    public List<String> drawn() {
        return drawn;
    }
}
