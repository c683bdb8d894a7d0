/*
 * Stand-in for Blaze3D's RenderSystem: the GPU side of drawing. There is no GPU here and the stand-in
 * renderer compiles no shaders, so a pipeline counts as compiled when it names both its shaders; the
 * GUI's textures are sampled through its sampler cache.
 */
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import org.jetbrains.annotations.Nullable;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /** The compiled form of {@code pipeline}, or null when it can't be compiled. */
    public static @Nullable Object getCompiledPipelineNullable(RenderPipeline pipeline) {
        return pipeline.getVertexShader() != null && pipeline.getFragmentShader() != null ? pipeline : null;
    }
}
