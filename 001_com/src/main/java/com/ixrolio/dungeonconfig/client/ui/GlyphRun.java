/*
 * Holds one batch of textured glyph quads and turns it into vertices for the GUI renderer. The
 * constructor works out UV scales from the atlas size and a screen bounding box clipped to the
 * scissor. A caller can check visible() to drop runs that lie wholly outside the scissor. The
 * renderer then reads the pipeline, texture, scissor and bounds, and calls buildVertices.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

/**
 * Every glyph quad of a label drawn from one font atlas, submitted to the renderer as a single GUI element.
 * Each quad takes six ints: x, y, width, height, and u, v in atlas pixels.
 */
final class GlyphRun implements GuiElementRenderState {

    private final Matrix3x2f pose;
    private final TextureSetup texture;
    /**
     * Only the first count quads are read, so the array may be longer; it is kept as given.
     */
    private final int[] quads;
    private final int count;
    /**
     * Reciprocal of the atlas size, so pixel coordinates become 0 to 1 UVs by a multiply.
     */
    private final float invW;
    private final float invH;
    private final int color;
    private final @Nullable ScreenRectangle scissor;
    private final @Nullable ScreenRectangle bounds;

    GlyphRun(Matrix3x2f pose, TextureSetup texture, int[] quads, int count,
             int texW, int texH, int color, @Nullable ScreenRectangle scissor) {
        this.pose = pose;
        this.texture = texture;
        this.quads = quads;
        this.count = count;
        this.invW = 1f / texW;
        this.invH = 1f / texH;
        this.color = color;
        this.scissor = scissor;
        // Screen bounds of all quads, clipped to the scissor
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        // Example: quads at (10, 4, 6x9) and (16, 4, 5x9) give a box from x 10 to 21 and y 4 to
        // 13.
        for (int i = 0; i < count; i++) {
            int o = i * 6;
            minX = Math.min(minX, quads[o]);
            minY = Math.min(minY, quads[o + 1]);
            maxX = Math.max(maxX, quads[o] + quads[o + 2]);
            maxY = Math.max(maxY, quads[o + 1] + quads[o + 3]);
        }
        // No quads means no bounds; otherwise width and height are at least 1, and
        // transformMaxBounds maps the box through the pose.
        ScreenRectangle box = count == 0 ? null
                : new ScreenRectangle(minX, minY, Math.max(1, maxX - minX), Math.max(1, maxY - minY))
                .transformMaxBounds(pose);
        // intersection gives null when the box lies outside the scissor, which visible() then
        // reports as false.
        this.bounds = box == null ? null
                : scissor != null ? scissor.intersection(box) : box;
    }

    /** Whether any of it is inside the scissor. */
    boolean visible() {
        return bounds != null;
    }

    @Override
    public void buildVertices(VertexConsumer consumer) {
        for (int i = 0; i < count; i++) {
            int o = i * 6;
            float x0 = quads[o];
            float y0 = quads[o + 1];
            float x1 = x0 + quads[o + 2];
            float y1 = y0 + quads[o + 3];
            // On a 256-wide atlas, a glyph at u = 32 and width 8 spans 0.125 to 0.15625.
            float u0 = quads[o + 4] * invW;
            float v0 = quads[o + 5] * invH;
            float u1 = (quads[o + 4] + quads[o + 2]) * invW;
            float v1 = (quads[o + 5] + quads[o + 3]) * invH;
            // Corners go top-left, bottom-left, bottom-right, then top-right, all with one color.
            consumer.addVertexWith2DPose(pose, x0, y0).setUv(u0, v0).setColor(color);
            consumer.addVertexWith2DPose(pose, x0, y1).setUv(u0, v1).setColor(color);
            consumer.addVertexWith2DPose(pose, x1, y1).setUv(u1, v1).setColor(color);
            consumer.addVertexWith2DPose(pose, x1, y0).setUv(u1, v0).setColor(color);
        }
    }
    @Override public RenderPipeline pipeline() {
        return RenderPipelines.GUI_TEXTURED;
    }
    @Override public TextureSetup textureSetup() {
        return texture;
    }
    @Override public @Nullable ScreenRectangle scissorArea() {
        return scissor;
    }
    @Override public @Nullable ScreenRectangle bounds() {
        return bounds;
    }
}
