/*
 * Stand-in for Minecraft's NativeImage: a picture in native memory, RGBA bytes per pixel (so a pixel
 * read as a little-endian int is ABGR). setPixel and getPixel take and give ARGB.
 */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.lwjgl.system.MemoryUtil;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private long pixels;

    public NativeImage(int width, int height, boolean calloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Bad image size " + width + "x" + height);
        this.width = width;
        this.height = height;
        long size = (long) width * height * 4;
        pixels = calloc ? MemoryUtil.nmemCalloc(1, size) : MemoryUtil.nmemAlloc(size);
        if (pixels == 0L) throw new OutOfMemoryError("Couldn't allocate " + size + " bytes for an image");
    }

    /** Decodes a PNG (or any picture ImageIO reads). */
    public static NativeImage read(InputStream in) throws IOException {
        // Minecraft's NativeImage decodes with STB image, but this stub goes through ImageIO
        // instead and fills the native pixels one setPixel call at a time.
        BufferedImage picture = ImageIO.read(in);
        if (picture == null) throw new IOException("Not a picture");
        NativeImage image = new NativeImage(picture.getWidth(), picture.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.setPixel(x, y, picture.getRGB(x, y));
        }
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPixel(int x, int y, int argb) {
        MemoryUtil.memPutInt(address(x, y), (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF);
    }

    public int getPixel(int x, int y) {
        int abgr = MemoryUtil.memGetInt(address(x, y));
        return (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF;
    }

    private long address(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        if (pixels == 0L) throw new IllegalStateException("The image is closed");
        return pixels + ((long) y * width + x) * 4;
    }

    @Override
    public void close() {
        if (pixels != 0L) MemoryUtil.nmemFree(pixels);
        pixels = 0L;
    }
}
