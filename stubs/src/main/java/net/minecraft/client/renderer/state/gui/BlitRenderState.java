/*
 * Stand-in for Minecraft's BlitRenderState: a rectangle filled with part of a texture (u and v from
 * 0 to 1), tinted by a colour.
 */
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2f pose, int x0, int y0, int x1, int y1,
                              float u0, float u1, float v0, float v1, int color, @Nullable ScreenRectangle scissorArea)
        implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer consumer) {
        consumer.addVertexWith2DPose(pose, x0, y0).setUv(u0, v0).setColor(color);
        consumer.addVertexWith2DPose(pose, x0, y1).setUv(u0, v1).setColor(color);
        consumer.addVertexWith2DPose(pose, x1, y1).setUv(u1, v1).setColor(color);
        consumer.addVertexWith2DPose(pose, x1, y0).setUv(u1, v0).setColor(color);
    }

    @Override
    public @Nullable ScreenRectangle bounds() {
        return clippedBounds(pose, x0, y0, x1, y1, scissorArea);
    }

    /** The rectangle from (x0, y0) to (x1, y1) through the pose, cut to the scissor area if there is one; null when nothing is left. */
    static @Nullable ScreenRectangle clippedBounds(Matrix3x2f pose, int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea) {
        ScreenRectangle box = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(pose);
        return scissorArea != null ? scissorArea.intersection(box) : box;
    }
}
