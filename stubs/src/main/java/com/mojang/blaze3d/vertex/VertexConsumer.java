/*
 * Stand-in for Blaze3D's VertexConsumer: takes the vertices of what is drawn.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Vector3fc;

public interface VertexConsumer {
    /** Adds a vertex at {@code position}, transformed by {@code pose}. */
    VertexConsumer addVertex(PoseStack.Pose pose, Vector3fc position);
}
