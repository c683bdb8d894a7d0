/*
 * Stand-in for Minecraft's GuiGraphicsExtractor: what a screen draws in a frame goes through it into
 * a GuiRenderState, each piece with the current pose and scissor. Fills, gradients, textured blits,
 * GUI sprites and text are recorded; nothing is drawn until a renderer paints the state.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.gui.BlitRenderState;
import net.minecraft.client.renderer.state.gui.ColoredRectangleRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final Minecraft minecraft;
    private final GuiRenderState guiRenderState;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<ScreenRectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** What is drawn after this goes over everything drawn before. */
    public void nextStratum() {
        guiRenderState.nextStratum();
    }

    public void requestCursor(CursorType cursor) {
        guiRenderState.requestCursor(cursor);
    }

    /** Clips what follows to the rectangle (through the pose) inside the scissor already set. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        ScreenRectangle rect = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
        ScreenRectangle outer = scissors.peekLast();
        if (outer != null) {
            ScreenRectangle both = outer.intersection(rect);
            rect = both != null ? both : ScreenRectangle.empty();
        }
        scissors.addLast(rect);
    }

    public void disableScissor() {
        if (scissors.pollLast() == null) throw new IllegalStateException("Scissor stack underflow");
    }

    private @Nullable ScreenRectangle scissor() {
        return scissors.peekLast();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        fillGradient(x0, y0, x1, y1, color, color);
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        guiRenderState.addGuiElement(new ColoredRectangleRenderState(new Matrix3x2f(pose),
                Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), top, bottom, scissor()));
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a texture of textureWidth by textureHeight pixels at (x, y, w, h). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
        AbstractTexture loaded = minecraft.getTextureManager().getTexture(texture);
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, TextureSetup.singleTexture(loaded.getTextureView(), loaded.getSampler()),
                new Matrix3x2f(pose), x, y, x + width, y + height, u / textureWidth, (u + regionWidth) / textureWidth,
                v / textureHeight, (v + regionHeight) / textureHeight, color, scissor()));
    }

    /** Draws a whole GUI sprite (the picture textures/gui/sprites/PATH.png of the sprite's namespace) stretched to (x, y, w, h). */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        Identifier file = sprite.withPath("textures/gui/sprites/" + sprite.getPath() + ".png");
        AbstractTexture loaded = minecraft.getTextureManager().getTexture(file);
        guiRenderState.addGuiElement(new BlitRenderState(pipeline, TextureSetup.singleTexture(loaded.getTextureView(), loaded.getSampler()),
                new Matrix3x2f(pose), x, y, x + width, y + height, 0f, 1f, 0f, 1f, color, scissor()));
    }

    /** Text with the top of its capitals at y; fully transparent text is left out. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) return;
        guiRenderState.addText(new GuiTextRenderState(font, text, new Matrix3x2f(pose), x, y, color, shadow, scissor()));
    }

    /**
     * An entity pictured in a box given in screen coordinates (not through the pose), its feet at the
     * box's middle moved by translation, at scale pixels a block. The stand-in renderer has no 3D, so
     * the entity's bounding box is shaded, upright, where the picture would be, clipped to the box.
     */
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation, @Nullable Quaternionf cameraOrientation,
                       int x0, int y0, int x1, int y1) {
        float feetX = (x0 + x1) / 2f + translation.x * scale, feetY = (y0 + y1) / 2f + translation.y * scale;
        float halfWidth = state.boundingBoxWidth * scale / 2f;
        pose.pushMatrix().identity();
        enableScissor(x0, y0, x1, y1);
        fill(Math.round(feetX - halfWidth), Math.round(feetY - state.boundingBoxHeight * scale), Math.round(feetX + halfWidth), Math.round(feetY), 0x40FFFFFF);
        disableScissor();
        pose.popMatrix();
    }
}
