/*
 * Stand-in for Minecraft's TextureSetup: the texture something is drawn with and how it is sampled,
 * or none.
 */
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;

public record TextureSetup(@Nullable GpuTextureView texture0, @Nullable GpuSampler sampler0) {
    private static final TextureSetup NONE = new TextureSetup(null, null);

    public static TextureSetup singleTexture(GpuTextureView texture, GpuSampler sampler) {
        return new TextureSetup(texture, sampler);
    }

    public static TextureSetup noTexture() {
        return NONE;
    }
}
