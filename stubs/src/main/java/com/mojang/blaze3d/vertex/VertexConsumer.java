/*
 * Stand-in for Blaze3D's VertexConsumer: takes the vertices of what is drawn, one at a time, each a
 * position (through a 3D pose, or a 2D one for the GUI), then its texture coordinates and colour.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3x2f;
import org.joml.Vector3fc;

public interface VertexConsumer {
    /** Adds a vertex at {@code position}, transformed by {@code pose}. */
    VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc position);

    VertexConsumer addVertexWith2DPose(Matrix3x2f pose, float x, float y);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setColor(int argb);
}
