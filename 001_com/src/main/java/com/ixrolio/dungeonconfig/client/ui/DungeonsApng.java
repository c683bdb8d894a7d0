/*
 * Turns APNG bytes into a down-scaled animation. The chunk list is split into frame controls,
 * per-frame compressed data and chunks shared by all frames, and each frame is rebuilt as a
 * standalone PNG that ImageIO can decode. Decoded frames are drawn onto a full-size canvas using
 * each frame's offset, blend and dispose codes, and snapshots of that canvas go to
 * DungeonsGif.prepare at the output size. Output size and frame sampling are chosen so the kept
 * frames fit a fixed byte budget. Null means the data is not an animation with at least two
 * frames.
 */
package com.ixrolio.dungeonconfig.client.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.Nullable;

/** Reads the APNG chunks, decodes each frame with ImageIO and composes the frames on a canvas. */
public final class DungeonsApng {
    private record Chunk(String type, byte[] data) {}
    /**
     * Parsed fcTL fields: frame size, offset on the canvas, delay in milliseconds, and the raw
     * dispose and blend codes.
     */
    private record Control(int width, int height, int x, int y, int delay, int dispose, int blend) {}

    /**
     * Largest canvas side accepted from IHDR; larger images are rejected before any canvas is
     * allocated.
     */
    private static final int MAX_SIDE = 4096;
    private static final int MAX_FRAMES = 1000;
    /**
     * Cap on the total ARGB bytes (4 per pixel) of all output frames; it drives both the shrink
     * and the frame step below.
     */
    private static final long BUDGET_BYTES = 100663296L;
    private static final byte[] SIGNATURE = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    private DungeonsApng() {}

    @Nullable
    public static DungeonsGif.Animation decode(byte[] data, int maxWidth, int blurRadius) throws IOException {
        if (!DungeonsBackground.isApng(data)) return null;
        List<Chunk> chunks = chunks(data);
        byte[] ihdr = null;
        List<Chunk> shared = new ArrayList<>();
        List<Control> controls = new ArrayList<>();
        // One list of compressed data blocks per fcTL, in the same order as controls, so index i
        // pairs a control with its data.
        List<List<byte[]>> parts = new ArrayList<>();
        boolean seenData = false;
        for (Chunk c : chunks) {
            switch (c.type()) {
                case "IHDR" -> ihdr = c.data();
                case "fcTL" -> {
                    if (c.data().length < 26) throw new IOException("short fcTL");
                    controls.add(control(c.data()));
                    parts.add(new ArrayList<>());
                }
                case "fdAT" -> {
                    if (!parts.isEmpty() && c.data().length > 4) {
                        // The first four bytes of fdAT are a sequence number; dropping them leaves
                        // data that can be written back out as IDAT.
                        parts.get(parts.size() - 1).add(Arrays.copyOfRange(c.data(), 4, c.data().length));
                    }
                }
                case "IDAT" -> {
                    seenData = true;
                    // IDAT counts as animation data only when exactly one fcTL precedes it; an
                    // IDAT before any fcTL is a static default image and is ignored.
                    if (!parts.isEmpty() && parts.size() == 1) parts.get(0).add(c.data());
                }
                case "acTL", "IEND" -> {}
                // Only unknown chunks seen before the first IDAT, such as a palette, are copied
                // into every rebuilt frame.
                default -> { if (!seenData) shared.add(c); }
            }
        }
        if (ihdr == null || ihdr.length < 13) throw new IOException("no IHDR");
        int screenW = readInt(ihdr, 0);
        int screenH = readInt(ihdr, 4);
        if (screenW <= 0 || screenH <= 0 || screenW > MAX_SIDE || screenH > MAX_SIDE) {
            throw new IOException("APNG is too large");
        }
        int count = Math.min(MAX_FRAMES, controls.size());
        // Fewer than two frame controls means there is nothing to animate.
        if (count < 2) return null;
        int outW = Math.max(1, Math.min(maxWidth, screenW));
        int outH = Math.max(1, Math.round(screenH * (outW / (float) screenW)));
        long perFrame = (long) outW * outH * 4L;
        // Worked example: a 1600x900 image with maxWidth 800 gives 800x450, so 1,440,000 bytes per
        // frame; 100 frames need 144,000,000, shrink is about 0.836, outW becomes 669, outH 376,
        // and the total drops to 100,617,600, within budget. outW never goes below 160 or its
        // current value, whichever is smaller.
        if (perFrame * count > BUDGET_BYTES) {
            float shrink = (float) Math.sqrt(BUDGET_BYTES / (double) (perFrame * count));
            outW = Math.max(Math.min(outW, 160), Math.round(outW * shrink));
            outH = Math.max(1, Math.round(screenH * (outW / (float) screenW)));
            perFrame = (long) outW * outH * 4L;
        }
        // Rounds the total-to-budget ratio up: if frames still need 2.5 times the budget, step is
        // 3 and frames 0, 3, 6 and so on are kept.
        int step = (int) Math.max(1, (perFrame * count + BUDGET_BYTES - 1) / BUDGET_BYTES);
        BufferedImage canvas = new BufferedImage(screenW, screenH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        List<int[]> frames = new ArrayList<>();
        List<Integer> delays = new ArrayList<>();
        int[] full = new int[screenW * screenH];
        try {
            for (int i = 0; i < count; i++) {
                Control c = controls.get(i);
                // A control with no data yields no frame and adds no delay.
                if (parts.get(i).isEmpty()) continue;
                // A frame reaching outside the canvas ends decoding, keeping the frames already
                // captured.
                if (c.x() < 0 || c.y() < 0 || c.x() + c.width() > screenW || c.y() + c.height() > screenH) break;
                BufferedImage frame;
                try {
                    frame = ImageIO.read(new ByteArrayInputStream(png(ihdr, c, shared, parts.get(i))));
                } catch (IOException | RuntimeException broken) {
                    // A broken first frame is reported to the caller; a broken later one just ends
                    // the animation.
                    if (frames.isEmpty()) throw broken;
                    break;
                }
                if (frame == null) break;
                BufferedImage saved = null;
                // Dispose code 2 restores the canvas to its state before this frame, so a copy is
                // taken before drawing.
                if (c.dispose() == 2) {
                    saved = new BufferedImage(screenW, screenH, BufferedImage.TYPE_INT_ARGB);
                    saved.setData(canvas.getRaster());
                }
                // Blend code 0 replaces the region, alpha included; any other value draws over the
                // existing pixels.
                if (c.blend() == 0) g.setComposite(AlphaComposite.Src);
                else g.setComposite(AlphaComposite.SrcOver);
                g.drawImage(frame, c.x(), c.y(), null);
                // The delays of skipped frames are added to the last captured one, so total
                // playback time is kept.
                if (i % step == 0) {
                    canvas.getRGB(0, 0, screenW, screenH, full, 0, screenW);
                    frames.add(DungeonsGif.prepare(full, screenW, screenH, outW, outH, blurRadius));
                    delays.add(c.delay());
                } else if (!delays.isEmpty()) {
                    delays.set(delays.size() - 1, delays.get(delays.size() - 1) + c.delay());
                }
                // Dispose code 1 clears the frame's region to transparent after it has been
                // captured.
                if (c.dispose() == 1) {
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(c.x(), c.y(), c.width(), c.height());
                } else if (saved != null) {
                    canvas.setData(saved.getRaster());
                }
            }
        } finally {
            g.dispose();
        }
        if (frames.size() < 2) return null;
        int[] delayArray = new int[delays.size()];
        // Delays under 20 ms, including 0 ms from a zero numerator, are raised to 20.
        for (int i = 0; i < delayArray.length; i++) delayArray[i] = Math.max(20, delays.get(i));
        return new DungeonsGif.Animation(outW, outH, frames.toArray(new int[0][]), delayArray);
    }

    private static Control control(byte[] d) {
        int num = ((d[20] & 0xff) << 8) | (d[21] & 0xff);
        int den = ((d[22] & 0xff) << 8) | (d[23] & 0xff);
        // The delay is num/den seconds, with a zero denominator read as 100; num 1 and den 30 give
        // round(33.33) = 33 ms.
        int delay = Math.round(num * 1000f / (den == 0 ? 100 : den));
        return new Control(readInt(d, 4), readInt(d, 8), readInt(d, 12), readInt(d, 16),
                delay, d[24] & 0xff, d[25] & 0xff);
    }

    /**
     * Walks chunks after the eight signature bytes; each takes 12 + length bytes (length, type,
     * data, CRC). CRCs are not checked, trailing bytes too short for a chunk are ignored, and a
     * length running past the end throws; the long sum keeps a huge length from overflowing.
     */
    private static List<Chunk> chunks(byte[] data) throws IOException {
        List<Chunk> out = new ArrayList<>();
        int i = 8;
        while (i + 12 <= data.length) {
            int length = readInt(data, i);
            if (length < 0 || i + 12L + length > data.length) throw new IOException("truncated PNG chunk");
            String type = new String(data, i + 4, 4, StandardCharsets.US_ASCII);
            out.add(new Chunk(type, Arrays.copyOfRange(data, i + 8, i + 8 + length)));
            i += 12 + length;
            if (type.equals("IEND")) break;
        }
        return out;
    }

    private static byte[] png(byte[] ihdr, Control c, List<Chunk> shared, List<byte[]> data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE);
        // The header is cloned so the shared IHDR keeps the full-canvas size while this frame's
        // copy gets its own width and height.
        byte[] header = ihdr.clone();
        writeInt(header, 0, c.width());
        writeInt(header, 4, c.height());
        chunk(out, "IHDR", header);
        for (Chunk s : shared) chunk(out, s.type(), s.data());
        for (byte[] d : data) chunk(out, "IDAT", d);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        writeInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        // The CRC covers the type and data but not the length, as PNG requires.
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] sum = new byte[4];
        writeInt(sum, 0, (int) crc.getValue());
        out.write(sum);
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
