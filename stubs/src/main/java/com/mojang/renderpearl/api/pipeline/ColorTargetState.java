/*
 * Stand-in for RenderPearl's ColorTargetState: how drawing writes colour.
 */
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(String name) {
    public static final ColorTargetState DEFAULT = new ColorTargetState("default");
}
