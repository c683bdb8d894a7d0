/*
 * Stand-in for Minecraft's RenderSystem: the samplers textures are drawn with.
 */
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final SamplerCache SAMPLERS = new SamplerCache();

    private RenderSystem() {
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }
}
