/*
 * Stand-in for Minecraft's RenderPipelines: the ways the GUI draws, plain colour and textured.
 */
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI = RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/gui")).build();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured")).build();

    private RenderPipelines() {
    }
}
