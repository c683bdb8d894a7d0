/*
 * Stand-in for Minecraft's FluidModel: how a fluid is drawn.
 */
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;

import org.jetbrains.annotations.Nullable;

public final class FluidModel {
    private FluidModel() {
    }

    /** The sprites of the still, flowing and overlay faces, and a tint the mods leave out. */
    public record Unbaked(Material stillMaterial, Material flowingMaterial, @Nullable Material overlayMaterial, @Nullable Object tint) {
    }
}
