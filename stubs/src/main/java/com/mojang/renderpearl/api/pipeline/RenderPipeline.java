/*
 * Stand-in for Minecraft's RenderPipeline: how the GPU would draw something, named. The stand-in
 * renderer draws with Java2D, so only the name is kept.
 */
package com.mojang.renderpearl.api.pipeline;

public record RenderPipeline(String name) {
}
