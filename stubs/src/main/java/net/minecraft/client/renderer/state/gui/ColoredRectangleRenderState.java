/*
 * Stand-in for Minecraft's ColoredRectangleRenderState: a filled rectangle, one colour at the top and
 * one at the bottom (the same for a plain fill).
 */
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

public record ColoredRectangleRenderState(Matrix3x2f pose, int x0, int y0, int x1, int y1, int colorTop, int colorBottom,
                                          @Nullable ScreenRectangle scissorArea) implements GuiElementRenderState {
    @Override
    public void buildVertices(VertexConsumer consumer) {
        consumer.addVertexWith2DPose(pose, x0, y0).setColor(colorTop);
        consumer.addVertexWith2DPose(pose, x0, y1).setColor(colorBottom);
        consumer.addVertexWith2DPose(pose, x1, y1).setColor(colorBottom);
        consumer.addVertexWith2DPose(pose, x1, y0).setColor(colorTop);
    }

    @Override
    public RenderPipeline pipeline() {
        // Always the GUI pipeline with no texture in this stub; Minecraft's record takes both as
        // components, so callers choose them.
        return RenderPipelines.GUI;
    }

    @Override
    public TextureSetup textureSetup() {
        return TextureSetup.noTexture();
    }

    @Override
    public @Nullable ScreenRectangle bounds() {
        return BlitRenderState.clippedBounds(pose, x0, y0, x1, y1, scissorArea);
    }
}
