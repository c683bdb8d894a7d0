/*
 * Turns icon bytes into an Image holding packed ARGB ints, through decode for a mod's bundled icon
 * and decodeUntrusted for other sources. Both run a Decoder lambda through orFail, which turns a
 * null result into an IllegalArgumentException carrying a format message. The lambdas chain three
 * backends in different orders: a hand-written ICO parser, stb_image working on native memory that
 * is always freed in finally blocks, and ImageIO. Every backend checks dimensions with fits
 * against MAX_DIMENSION before allocating the pixel array. isSvg and isWebp are standalone
 * sniffers, and Image.square pads a result into a square.
 */
package com.ixrolio.dungeonconfig.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Decodes icon images into ARGB pixels.
 */
public final class ImageDecoder {
    /**
     * Caps both width and height, so the largest pixel array is 4096 × 4096 = 16,777,216 ints.
     */
    public static final int MAX_DIMENSION = 4096;

    private ImageDecoder() {
    }

    /**
     * Lets the decode lambdas throw checked exceptions from decodeIco and the backends.
     */
    @FunctionalInterface
    private interface Decoder {
        @Nullable Image decode() throws Exception;
    }

    /** A row-major ARGB pixel grid. */
    public record Image(int[] argb, int width, int height) {
        /** Pads out-of-square images with transparent pixels so callers can paint them into a square box. */
        public Image square() {
            // An image that is already square is returned as is, without a copy.
            if (width == height) return this;
            // For a 100×60 image: side is 100, ox is 0 and oy is 20, so source rows land on rows
            // 20 to 79 and the rest stay 0, which is fully transparent because alpha is 0.
            final int side = Math.max(width, height);
            final int[] out = new int[side * side];
            final int ox = (side - width) / 2;
            final int oy = (side - height) / 2;
            for (int y = 0; y < height; y++) {
                // Each source row is one contiguous run of width ints, so it is copied as a block
                // to its offset in the wider grid.
                System.arraycopy(argb, y * width, out, (y + oy) * side + ox, width);
            }
            return new Image(out, side, side);
        }
    }

    /** True when the data looks like an SVG document rather than a raster image. */
    public static boolean isSvg(final byte[] data) {
        // Only the first 1024 bytes are examined, and they are lowercased so "<SVG" matches as
        // well.
        final String head = new String(data, 0, Math.min(data.length, 1024),
                StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        // A document starting with an XML prolog counts when "svg" appears anywhere in that head,
        // even without a literal "<svg" tag.
        return head.contains("<svg") || (head.trim().startsWith("<?xml") && head.contains("svg"));
    }

    /** True when the data is a RIFF container holding WebP. */
    public static boolean isWebp(final byte[] data) {
        // Checks "RIFF" in bytes 0 to 3 and "WEBP" in bytes 8 to 11; the size field in bytes 4 to
        // 7 is not checked.
        return data.length >= 12
                && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P';
    }

    /**
     * Decodes a mod's own (trusted) bundled icon, trying in order:
     *
     * <ol>
     *   <li>ICO → the largest embedded image, which is PNG or a BMP/DIB.</li>
     *   <li>STB_IMAGE.</li>
     *   <li>{@link ImageIO} for formats STB missed.</li>
     * </ol>
     *
     * @throws Exception when the image is too big or could not be decoded
     */
    public static Image decode(final byte[] data) throws Exception {
        return orFail(() -> {
            // If the ICO parse yields null, decoding falls through to stb_image and then ImageIO.
            if (isIco(data)) {
                final Image ico = decodeIco(data, false);
                if (ico != null) return ico;
            }
            // An oversize image makes decodeStb throw rather than return null, so ImageIO is then
            // never tried.
            final Image stb = decodeStb(data);
            if (stb != null) return stb;
            return decodeImageIo(data);
        }, "Unsupported image format");
    }

    /**
     * Decodes an icon from an untrusted source such as a download. ImageIO
     * runs first, WebP gets a second go through STB, and ICO containers are
     * unpacked by hand, with an embedded PNG going to ImageIO.
     *
     * @throws Exception when the image could not be decoded, with a
     *     user-facing message saying so.
     */
    public static Image decodeUntrusted(final byte[] data) throws Exception {
        return orFail(() -> {
            if (isIco(data)) {
                final Image ico = decodeIco(data, true);
                if (ico != null) return ico;
            }
            // ImageIO goes first here, and decodeImageIo turns every failure into null.
            final Image imageio = decodeImageIo(data);
            if (imageio != null) return imageio;
            // stb_image is only used for WebP here; any other format ImageIO can't read ends in
            // the unsupported message.
            return isWebp(data) ? decodeStb(data) : null;
        }, "Unsupported image format for a download (use PNG, JPEG, GIF, BMP, ICO, WebP or SVG)");
    }

    /** Runs a decoder; a null result fails with {@code unsupported}, exceptions pass through and other errors get wrapped. */
    private static Image orFail(final Decoder decoder, final String unsupported) throws Exception {
        final Image image;
        try {
            image = decoder.decode();
        } catch (final Exception e) {
            throw e;
        } catch (final Throwable t) {
            // Exceptions are rethrown unchanged above; any other Throwable, such as an Error, is
            // wrapped here into an IllegalArgumentException.
            throw new IllegalArgumentException("Image could not be decoded", t);
        }
        if (image == null) {
            throw new IllegalArgumentException(unsupported);
        }
        return image;
    }

    /**
     * Decodes with stb_image; null when it doesn't recognise the data.
     *
     * @throws IllegalArgumentException when the image is larger than {@link #MAX_DIMENSION}
     */
    private static @Nullable Image decodeStb(byte[] data) throws IllegalArgumentException {
        // Empty input returns before any native memory is allocated.
        if (data.length == 0) return null;
        // stb_image reads from native memory, so the bytes are copied off-heap; the outer finally
        // frees this buffer on every path, including early returns and the size exception.
        final ByteBuffer input = MemoryUtil.memAlloc(data.length);
        try {
            try (MemoryStack stack = MemoryStack.stackPush()) {
                input.put(data).flip();
                final IntBuffer w = stack.mallocInt(1);
                final IntBuffer h = stack.mallocInt(1);
                final IntBuffer comp = stack.mallocInt(1);
                // Reading only the header first lets the size limit be checked before the full
                // decode allocates pixel memory.
                if (!STBImage.stbi_info_from_memory(input, w, h, comp)) {
                    return null;
                }
                if (w.get(0) <= 0 || h.get(0) <= 0) {
                    return null;
                }
                // Throwing here, instead of returning null, stops the decode chain, so the caller
                // sees "Image is too big" rather than a format error.
                if (!fits(w.get(0), h.get(0))) {
                    throw new IllegalArgumentException("Image is too big");
                }
                // Asking for 4 channels always yields RGBA bytes whatever the source has; w and h
                // are filled in again by this call.
                final ByteBuffer pixels = STBImage.stbi_load_from_memory(input, w, h, comp, STBImage.STBI_rgb_alpha);
                if (pixels == null) {
                    return null;
                }
                try {
                    final int width = w.get(0);
                    final int height = h.get(0);
                    // Rechecked because the load rewrites w and h; the capacity check keeps the
                    // per-pixel reads inside the returned buffer.
                    if (!fits(width, height) || (long) width * height * 4 > pixels.capacity()) {
                        return null;
                    }
                    final int[] argb = new int[width * height];
                    for (int i = 0; i < argb.length; i++) {
                        final int r = pixels.get(i * 4) & 0xFF;
                        final int g = pixels.get(i * 4 + 1) & 0xFF;
                        final int b = pixels.get(i * 4 + 2) & 0xFF;
                        final int a = pixels.get(i * 4 + 3) & 0xFF;
                        // Moves RGBA into ARGB: r 0x12, g 0x34, b 0x56, a 0xFF pack to 0xFF123456.
                        argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
                    }
                    return new Image(argb, width, height);
                } finally {
                    // This buffer was allocated by stb_image, so it is released through stb_image
                    // rather than MemoryUtil.
                    STBImage.stbi_image_free(pixels);
                }
            }
        } finally {
            MemoryUtil.memFree(input);
        }
    }

    private static @Nullable Image decodeImageIo(final byte[] data) {
        // The try-with-resources closes the stream whichever way the method exits.
        try (final ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            final Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) return null;
            final ImageReader reader = readers.next();
            try {
                // Forward-only seeking and ignored metadata; only the first image, index 0, is
                // read.
                reader.setInput(stream, true, true);
                // The header size is checked before read(0) allocates the full image.
                if (!fits(reader.getWidth(0), reader.getHeight(0))) return null;
                final BufferedImage image = reader.read(0);
                final int width = image.getWidth();
                final int height = image.getHeight();
                if (!fits(width, height)) return null;
                // getRGB with scansize equal to width returns default-ARGB ints row by row, the
                // same layout Image uses.
                return new Image(image.getRGB(0, 0, width, height, null, 0, width), width, height);
            } finally {
                reader.dispose();
            }
        } catch (final Throwable t) {
            return null;
        }
    }

    private static boolean fits(final int width, final int height) {
        return width > 0 && height > 0 && width <= MAX_DIMENSION && height <= MAX_DIMENSION;
    }

    private static boolean isIco(final byte[] data) {
        // An ICO header starts with two zero bytes followed by type 1; more than 6 bytes are
        // needed so the entry count at offset 4 can be read.
        return data.length > 6
                && data[0] == 0 && data[1] == 0 && data[2] == 1 && data[3] == 0;
    }

    /** Pulls the highest-resolution entry out of an ICO container; it holds either a PNG or a BMP/DIB. */
    private static @Nullable Image decodeIco(final byte[] data, final boolean untrusted) throws Exception {
        final ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Read unsigned, so a count field of 0xFFFF is 65535 rather than -1; entries past the end
        // of the data stop the loop.
        final int count = buf.getShort(4) & 0xFFFF;
        int best = -1;
        int bestSize = -1;
        for (int i = 0; i < count; i++) {
            // Directory entries are 16 bytes each and start right after the 6-byte header: entry 0
            // at 6, entry 1 at 22.
            final int entry = 6 + i * 16;
            if (entry + 16 > data.length) break;
            final int w = data[entry] & 0xFF;
            final int h = data[entry + 1] & 0xFF;
            // A width or height byte of 0 means 256. For entries of 32×32 and 0×0 the sizes are 32
            // and 256, so the second wins; on equal sizes the earlier entry stays because the
            // comparison is strict.
            final int size = Math.max(w == 0 ? 256 : w, h == 0 ? 256 : h);
            if (size > bestSize) {
                bestSize = size;
                best = entry;
            }
        }
        if (best < 0) return null;
        // Bytes 8 to 11 of an entry hold the image data size and bytes 12 to 15 its offset; both
        // are read unsigned into longs so large values can't go negative before the bounds check.
        final long length = buf.getInt(best + 8) & 0xFFFFFFFFL;
        final long offset = buf.getInt(best + 12) & 0xFFFFFFFFL;
        if (length <= 0 || offset + length > data.length) return null;
        final byte[] image = new byte[(int) length];
        System.arraycopy(data, (int) offset, image, 0, (int) length);

        // Embedded PNG
        if (length > 8 && (image[0] & 0xFF) == 0x89 && image[1] == 'P') {
            return untrusted ? decodeImageIo(image) : decodeStb(image);
        }

        // At least 16 bytes are needed to read the bits-per-pixel field at offset 14.
        if (length < 16) return null;
        final ByteBuffer dib = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        final int headerSize = dib.getInt(0);
        final int width = dib.getInt(4);
        final int rawHeight = dib.getInt(8);

        // Math.abs would overflow on this value
        if (rawHeight == Integer.MIN_VALUE) return null;

        // The stored height covers both the XOR bitmap (bottom-to-top) and the AND mask, so only half is pixels
        final int height = Math.abs(rawHeight) / 2;

        // Only 32-bit DIBs are handled
        final int bpp = dib.getShort(14);
        // Only 32-bit pixels are read, and the pixel data must fit after the header: for 32×32
        // with a 40-byte header, at least 40 + 4096 bytes are needed.
        if (bpp != 32 || !fits(width, height) || headerSize < 12 || headerSize + (long) width * height * 4 > image.length) return null;
        final int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Rows are stored bottom to top, so output row 0 reads the last stored row; for width
            // 32 and height 32 that starts at headerSize + 31 × 128.
            final int row = headerSize + (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++) {
                final int p = row + x * 4;
                if (p + 3 >= image.length) return null;
                // Each stored pixel is laid out as blue, green, red, alpha.
                final int b = image[p] & 0xFF;
                final int g = image[p + 1] & 0xFF;
                final int r = image[p + 2] & 0xFF;
                final int a = image[p + 3] & 0xFF;
                argb[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        return new Image(argb, width, height);
    }

}
