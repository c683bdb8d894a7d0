/*
 * Stand-in for RenderPearl's PrimitiveTopology: how vertices make up shapes.
 */
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS
}
