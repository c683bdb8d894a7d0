/*
 * Stand-in for Blaze3D's PoseStack: the stack of transforms things are drawn with. Nothing here
 * pushes or pops a transform, so it holds only the one it starts with.
 */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose pose = new Pose(new Matrix4f());

    public Pose last() {
        return pose;
    }

    /** One transform. */
    public record Pose(Matrix4f pose) {
    }
}
