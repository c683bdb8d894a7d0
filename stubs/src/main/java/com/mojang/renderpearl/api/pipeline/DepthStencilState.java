/*
 * Stand-in for RenderPearl's DepthStencilState: how drawing tests and writes depth.
 */
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(String name) {
    public static final DepthStencilState DEFAULT = new DepthStencilState("default");
}
