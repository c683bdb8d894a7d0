/*
 * Stand-in for Minecraft's VertexConsumer: takes the vertices of what is drawn, one at a time, each
 * a position (through a 2D pose), then its texture coordinates and colour.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2f;

public interface VertexConsumer {
    VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int argb);
}
