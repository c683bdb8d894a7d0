/*
 * Stand-in for Minecraft's GpuTextureView: the GPU copy of a texture, here a Java2D picture that an
 * upload copies the texture's pixels into. Drawing reads only this copy.
 */
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

public final class GpuTextureView {
    private volatile @Nullable BufferedImage picture;

    /** Copies the pixels of {@code image} into this texture. */
    public void upload(NativeImage image) {
        BufferedImage copy = picture;
        if (copy == null || copy.getWidth() != image.getWidth() || copy.getHeight() != image.getHeight()) {
            copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        }
        int[] row = new int[image.getWidth()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < row.length; x++) row[x] = image.getPixel(x, y);
            copy.setRGB(0, y, row.length, 1, row, 0, row.length);
        }
        picture = copy;
    }

    /** What was uploaded last, or null before the first upload. */
    public @Nullable BufferedImage picture() {
        return picture;
    }
}
