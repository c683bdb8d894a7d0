/*
 * Turns GIF bytes into a prepared animation: every frame as ARGB pixels at an output size, plus
 * per-frame delays in milliseconds. decode reads the frame count and the logical screen size, then
 * picks an output size and a frame step that fit the memory budget. It replays every frame onto
 * one screen-sized canvas, captures the kept frames before applying each frame's disposal, and
 * passes the captures through prepare. prepare scales, optionally blurs, flattens alpha over the
 * theme backdrop colour and converts each pixel with DungeonsCanvas.streamPixel. Still or
 * unreadable input gives null, and a logical screen that is too large throws.
 */
package com.ixrolio.dungeonconfig.client.ui;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * GIF decoding with Java's bundled ImageIO. Frames are composited on a
 * logical-screen canvas following each frame's disposal method, scaled,
 * optionally blurred and baked over the backdrop colour.
 */
public final class DungeonsGif {

    /** Sanity cap on the logical screen size. */
    private static final int MAX_SIDE = 4096;

    /** Frames past this are not read. */
    private static final int MAX_FRAMES = 1000;

    /** Ceiling on the memory the prepared frames of one animation may take. */
    private static final long BUDGET_BYTES = 96L << 20;

    /** One decoded animation, fully prepared: ready to upload, frame by frame. */
    public record Animation(int width, int height, int[][] frames, int[] delays) {}

    private DungeonsGif() {}

    public static boolean isGif(byte[] data) {
        // Checks only "GIF8" from the six-byte signature, so both GIF87a and GIF89a pass.
        return data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    /**
     * Decode and prepare a GIF. Returns null when the bytes are not an
     * animated GIF ImageIO can decode; throws when the GIF is too large.
     */
    @Nullable
    public static Animation decode(byte[] data, int maxWidth, int blurRadius) throws Exception {
        if (!isGif(data)) {
            return null;
        }
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            // Seeking stays enabled and metadata is kept, because frames and their metadata are
            // read by index and the disposal and delay values come from the metadata.
            reader.setInput(in, false, false);
            int count;
            try {
                count = reader.getNumImages(true);
            } catch (Exception e) {
                // The reader could not count the frames; count them by hand.
                count = countFrames(reader);
            }
            // A count of -1 from countFrames or 0 does not stop here; frameLimit then becomes
            // MAX_FRAMES, and the loop stops at the first missing frame.
            if (count == 1) {
                return null; // One frame is a still image, not an animation.
            }

            int screenW = 0;
            int screenH = 0;
            IIOMetadata streamMeta = reader.getStreamMetadata();
            if (streamMeta != null) {
                // child and intAttr return null or the fallback for missing nodes, so a tree
                // without the descriptor leaves both sizes at 0.
                Node lsd = child(streamMeta.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
                screenW = intAttr(lsd, "logicalScreenWidth", 0);
                screenH = intAttr(lsd, "logicalScreenHeight", 0);
            }
            if (screenW <= 0 || screenH <= 0) {
                // Truncated or hostile header: fall back to frame 0's own size.
                BufferedImage first = reader.read(0);
                screenW = first.getWidth();
                screenH = first.getHeight();
            }
            if (screenW > MAX_SIDE || screenH > MAX_SIDE) {
                throw new IllegalArgumentException("GIF is too large");
            }

            // Example: screen 800x600 with maxWidth 400 gives outW 400 and outH round(600 * 0.5) =
            // 300; a maxWidth of 0 or less still gives 1.
            int outW = Math.max(1, Math.min(maxWidth, screenW));
            int outH = Math.max(1, Math.round(screenH * ((float) outW / screenW)));
            int frameLimit = count > 0 ? Math.min(count, MAX_FRAMES) : MAX_FRAMES;

            // Memory first, quality second. The budget has to hold BEFORE any
            // frame is read, so a GIF too long for full quality is shrunk now
            // instead of being fully decoded and then thrown away.
            long perFrame = (long) outW * outH * 4;
            // Example: 400x300 output is 480,000 bytes per frame, and 1000 frames need 480,000,000
            // bytes, over 96 MiB (100,663,296). shrink is about 0.458, so outW = 183, outH =
            // round(600 * 183 / 800) = 137, and perFrame becomes 100,284.
            if (perFrame * frameLimit > BUDGET_BYTES) {
                float shrink = (float) Math.sqrt((double) BUDGET_BYTES / (perFrame * frameLimit));
                int minW = Math.min(outW, 160);
                outW = Math.max(minW, Math.round(outW * shrink));
                outH = Math.max(1, Math.round(screenH * ((float) outW / screenW)));
                perFrame = (long) outW * outH * 4;
            }
            // If shrinking is not enough, keep only every step-th frame.
            int step = (int) Math.max(1, (perFrame * frameLimit + BUDGET_BYTES - 1) / BUDGET_BYTES);

            // Composite at the logical screen size and let prepare() do the one
            // downscale. Every frame is composited, but only the kept ones are
            // copied out and prepared.
            BufferedImage canvas = new BufferedImage(screenW, screenH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            // SrcOver lets the transparent pixels of a frame show the canvas beneath, which is how
            // GIF frames build on earlier ones.
            g.setComposite(AlphaComposite.SrcOver);
            List<int[]> frames = new ArrayList<>();
            List<Integer> delays = new ArrayList<>();
            // One buffer is reused for every capture, which is why prepare clones it when no
            // scaling is needed.
            int[] full = new int[screenW * screenH];
            int pendingDelay = 0;
            try {
                for (int i = 0; i < frameLimit; i++) {
                    BufferedImage frame;
                    IIOMetadata meta;
                    try {
                        frame = reader.read(i);
                        meta = reader.getImageMetadata(i);
                    } catch (IndexOutOfBoundsException end) {
                        // This catches reads past the real end when the count was -1 or
                        // overstated.
                        break; // Fewer frames than the header promised: use what decoded.
                    } catch (Exception broken) {
                        // A failure on the first frame propagates to the caller; a failure on a
                        // later frame keeps the frames already decoded.
                        if (frames.isEmpty()) {
                            throw broken;
                        }
                        break;
                    }
                    Node root = meta.getAsTree("javax_imageio_gif_image_1.0");
                    Node desc = child(root, "ImageDescriptor");
                    Node gce = child(root, "GraphicControlExtension");
                    int left = intAttr(desc, "imageLeftPosition", 0);
                    int top = intAttr(desc, "imageTopPosition", 0);
                    int fw = frame.getWidth();
                    int fh = frame.getHeight();
                    String disposal = gce == null ? "none" : strAttr(gce, "disposalMethod", "none");
                    // The GIF delayTime is in hundredths of a second, so 5 becomes 50 ms, while 1
                    // (10 ms) or 0 becomes 100 ms.
                    int delay = gce == null ? 0 : intAttr(gce, "delayTime", 0) * 10;
                    if (delay < 20) {
                        delay = 100; // Delays under 20 ms (unset or zero) play at 10 fps.
                    }

                    // Snapshot the canvas only when the disposal restores it.
                    BufferedImage saved = null;
                    if ("restoreToPrevious".equals(disposal)) {
                        saved = new BufferedImage(screenW, screenH, BufferedImage.TYPE_INT_ARGB);
                        // The copy is taken before this frame is drawn, so restoreToPrevious
                        // returns the canvas to the state it had before this frame.
                        saved.setData(canvas.getRaster());
                    }
                    g.drawImage(frame, left, top, null);
                    pendingDelay += delay;
                    // Frame 0 always passes this test, so the delay list is never empty when a
                    // frame is skipped; with step 2, frames 0, 2, 4 and so on are kept, and frame
                    // 1's delay is added to frame 0's entry.
                    if (i % step == 0) {
                        // Captured after drawing but before disposal, because disposal describes
                        // what happens after the frame has been shown.
                        canvas.getRGB(0, 0, screenW, screenH, full, 0, screenW);
                        frames.add(prepare(full, screenW, screenH, outW, outH, blurRadius));
                        delays.add(pendingDelay);
                        pendingDelay = 0;
                    } else if (!delays.isEmpty()) {
                        // A skipped frame's time is added to the frame kept
                        // before it, so the animation stays in real time.
                        // Disposal is still applied below, every frame.
                        delays.set(delays.size() - 1, delays.get(delays.size() - 1) + delay);
                        pendingDelay = 0;
                    }
                    if ("restoreToBackgroundColor".equals(disposal)) {
                        // The rectangle is cleared to transparent, not to a colour; prepare later
                        // paints those pixels with the backdrop.
                        g.setComposite(AlphaComposite.Clear);
                        g.fillRect(left, top, fw, fh);
                        g.setComposite(AlphaComposite.SrcOver);
                    } else if (saved != null) {
                        canvas.setData(saved.getRaster());
                    }
                }
            } finally {
                g.dispose();
            }
            if (frames.size() < 2) {
                return null; // Fewer than two frames decoded: not an animation.
            }
            int[] delayArray = new int[delays.size()];
            for (int i = 0; i < delayArray.length; i++) {
                delayArray[i] = Math.max(20, delays.get(i));
            }
            // The frame dimensions are the possibly shrunk outW and outH, not the logical screen
            // size.
            return new Animation(outW, outH, frames.toArray(new int[0][]), delayArray);
        } finally {
            // The reader is disposed here and the stream is closed by try-with-resources, on
            // success, on a null return and on an exception.
            reader.dispose();
        }
    }

    /** Frame count by reading metadata, or -1 when even frame 0 is unreadable. */
    private static int countFrames(ImageReader reader) {
        int n = 0;
        try {
            // Reads metadata only, stopping at the first exception or at MAX_FRAMES.
            while (n < MAX_FRAMES) {
                reader.getImageMetadata(n);
                n++;
            }
        } catch (Exception end) {
            // The end of the frames, not an error.
        }
        // Returning -1 instead of 0 lets decode go on and try reading frames anyway.
        return n > 0 ? n : -1;
    }

    /** Scale one composited frame and pre-process it exactly like a single image. */
    static int[] prepare(int[] argb, int w, int h, int outW, int outH, int blurRadius) {
        // The clone matters because decode reuses one buffer for every frame, so returning it
        // directly would let later frames overwrite earlier ones.
        int[] pixels = (outW == w && outH == h)
            ? argb.clone()
            : DungeonsBackground.scale(argb, w, h, outW, outH);
        if (blurRadius > 0) {
            pixels = DungeonsBackground.blurPixels(pixels, outW, outH, blurRadius);
        }
        // Bake translucent pixels over the backdrop colour, then convert each
        // pixel for streaming.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Fully opaque pixels skip blending; every other pixel ends up opaque.
            if (p >>> 24 < 255) {
                p = blendOverBackdrop(p);
            }
            pixels[i] = DungeonsCanvas.streamPixel(p);
        }
        return pixels;
    }

    private static int blendOverBackdrop(int p) {
        int a = p >>> 24;
        int bg = DungeonsTheme.BG_BOTTOM;
        // Each channel is mixed by alpha out of 255. Example: p = 0x80FF0000 over a backdrop red
        // channel of 0 gives r = 255 * 128 / 255 = 128.
        int r = (((p >> 16) & 0xFF) * a + ((bg >> 16) & 0xFF) * (255 - a)) / 255;
        int gr = (((p >> 8) & 0xFF) * a + ((bg >> 8) & 0xFF) * (255 - a)) / 255;
        int b = ((p & 0xFF) * a + (bg & 0xFF) * (255 - a)) / 255;
        return 0xFF000000 | (r << 16) | (gr << 8) | b;
    }

    @Nullable
    private static Node child(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        // Searches direct children only, by node name, and returns the first match.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    private static int intAttr(@Nullable Node node, String name, int fallback) {
        // A missing attribute or a non-numeric value both give the fallback, so a damaged tree
        // never throws here.
        String v = strAttr(node, name, null);
        if (v == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Nullable
    private static String strAttr(@Nullable Node node, String name, @Nullable String fallback) {
        if (node == null) {
            return fallback;
        }
        NamedNodeMap attrs = node.getAttributes();
        // Some Node types return null from getAttributes, which is treated like a missing
        // attribute.
        Node a = attrs == null ? null : attrs.getNamedItem(name);
        return a == null ? fallback : a.getNodeValue();
    }
}
