/*
 * Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage the game keeps, so its
 * pixels can be changed and uploaded again. It is uploaded once when made.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class DynamicTexture extends AbstractTexture {
    private @Nullable NativeImage pixels;

    /** The label names the texture for debugging on a real GPU; the stand-in has no use for it. */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public @Nullable NativeImage getPixels() {
        return pixels;
    }

    /** Copies the current pixels to the GPU copy. */
    public void upload() {
        if (pixels != null) textureView.upload(pixels);
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
