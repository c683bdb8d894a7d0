/*
 * Adapts an abstract UI canvas to Minecraft's GUI renderer: the base class's pose, clip, fill,
 * gradient, image and glyph primitives become calls on a GuiGraphicsExtractor and its pose matrix
 * stack. Sizes are tracked in design units, which begin() maps onto GUI pixels, and the window's
 * real-to-scaled width ratio converts pose values to window pixels. Static helpers build and
 * register textures, including stream textures whose native image can be rewritten on the CPU and
 * re-uploaded each frame, and read resource-pack assets. Every begin() must be matched by end(),
 * and every pose push by a pop.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Canvas over a vanilla {@link GuiGraphicsExtractor}. Implements the drawing primitives of
 * {@link DungeonsCanvasBase} and owns the {@link Texture} handle plus the texture and
 * resource helpers.
 */
public final class DungeonsCanvas extends DungeonsCanvasBase {

    public final GuiGraphicsExtractor graphics;
    public final Font font;
    public static final String STREAM_PIXEL_FORMAT = "rgba";

    /**
     * Creates a canvas drawing through the given graphics and font at the given design scale.
     */
    public DungeonsCanvas(final GuiGraphicsExtractor graphics, final Font font, final float scale) {
        // The device pixel ratio is computed once here from the window size at construction, so a
        // canvas built before a resize keeps the old ratio.
        super(scale, devicePixels(scale));
        this.graphics = graphics;
        this.font = font;
    }

    // ===================================================================
    //  Per-frame wrappers
    // ===================================================================
    /** Device pixels per design unit at the current GUI scale (at least 1). */
    private static int devicePixels(final float scale) {
        final Window w = Minecraft.getInstance().getWindow();
        // Window width over GUI-scaled width gives window pixels per GUI pixel; max(1, …) keeps a
        // zero scaled width from dividing by zero. Example: 1920 / 480 gives 4.
        final double gui = (double) w.getWidth() / Math.max(1, w.getGuiScaledWidth());
        // With scale 0.5 and gui 4 this rounds 2.0 to 2; with scale 0.1 it rounds 0.4 to 0, and
        // the outer max lifts that to 1.
        return Math.max(1, (int) Math.round(scale * gui));
    }

    /** Window pixels per GUI pixel. */
    private static double guiScale() {
        final Window w = Minecraft.getInstance().getWindow();
        return (double) w.getWidth() / Math.max(1, w.getGuiScaledWidth());
    }

    /** Current pose scale in window pixels. */
    @Override
    protected float poseDevice() {
        final Matrix3x2fStack m = graphics.pose();
        // hypot(m00, m01) is the length of the x basis vector, so it yields the uniform scale even
        // under rotation. A pose scaled by 2 at GUI scale 4 gives 8.
        return (float) (Math.hypot(m.m00(), m.m01()) * guiScale());
    }

    /** Current pose translation on the given axis (0 = x, otherwise y) in window pixels. */
    @Override
    protected float poseOrigin(final int axis) {
        final Matrix3x2fStack m = graphics.pose();
        // m20 and m21 are the translation column of the 3x2 affine matrix, still in GUI pixels
        // until multiplied by guiScale().
        return (float) ((axis == 0 ? m.m20() : m.m21()) * guiScale());
    }

    /** Pushes the design-unit scale (GUI-px → design) onto the pose. */
    public void begin() {
        graphics.pose().pushMatrix();
        // After this, drawing coordinates are design units: one unit covers scale GUI pixels until
        // end() pops the matrix.
        graphics.pose().scale(scale, scale);
    }

    public void end() {
        // This pops whatever matrix is on top, so it undoes begin() only when every push made in
        // between has already been popped.
        graphics.pose().popMatrix();
    }

    // ===================================================================
    //  Pose / clip stack
    // ===================================================================

    @Override
    protected void posePush() { graphics.pose().pushMatrix(); }

    @Override
    protected void posePop() { graphics.pose().popMatrix(); }

    @Override
    protected void poseTranslate(final float dx, final float dy) { graphics.pose().translate(dx, dy); }

    @Override
    protected void poseScale(final float factor) { graphics.pose().scale(factor, factor); }

    // ===================================================================
    //  Drawing — written against GuiGraphicsExtractor primitives
    // ===================================================================

    @Override
    protected void rawFill(final int x0, final int y0, final int x1, final int y1, final int color) {
        graphics.fill(x0, y0, x1, y1, color);
    }

    @Override
    protected void rawGradientV(final int x0, final int y0, final int x1, final int y1, final int top, final int bottom) {
        graphics.fillGradient(x0, y0, x1, y1, top, bottom);
    }

    @Override
    protected void rawScissor(final int x0, final int y0, final int x1, final int y1) {
        graphics.enableScissor(x0, y0, x1, y1);
    }

    @Override
    public void endScissor() {
        graphics.disableScissor();
    }

    // ===================================================================
    //  Lifecycle — overlay = nextStratum
    // ===================================================================

    @Override
    public void beginOverlay() { graphics.nextStratum(); }

    /** Nothing to close here. */
    @Override
    public void endOverlay() {}

    /** Textured quad through {@code graphics.blit}. */
    @Override
    protected void rawImage(final Texture texture, final int x, final int y, final int w, final int h,
                            final float u, final float v, final int uw, final int vh, final int color) {
        // Arguments run destination x, y, source u, v, destination size w, h, source region size
        // uw, vh, then the full texture size that normalises u and v.
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture.id, x, y, u, v, w, h, uw, vh, texture.width, texture.height, color);
    }

    /** Queues the glyph quads as a single deferred {@link GlyphRun} element, carrying the
     *  current pose and scissor; skipped when the run is not visible. */
    @Override
    protected void rawGlyphs(final Texture texture, final int[] quads, final int count, final int color) {
        // An empty run would queue an element that draws nothing, so it returns before touching
        // the texture manager.
        if (count == 0) {
            return;
        }
        final AbstractTexture tex = Minecraft.getInstance().getTextureManager().getTexture(texture.id);
        final GuiAccess acc = GuiAccess.of(graphics);
        // The pose is copied into a new matrix and the quad array into a fresh array because the
        // run is drawn later, after the caller may have changed the pose or reused quads. Six ints per
        // glyph are kept, so a 10-glyph run copies 60 entries.
        final GlyphRun run = new GlyphRun(
                new Matrix3x2f(graphics.pose()),
                TextureSetup.singleTexture(tex.getTextureView(), tex.getSampler()),
                java.util.Arrays.copyOf(quads, count * 6), count,
                texture.width, texture.height, color,
                acc.dungeonconfig$scissor());
        // Invisible runs are dropped rather than queued, so they never reach the render state.
        if (run.visible()) {
            acc.dungeonconfig$renderState().addGuiElement(run);
        }
    }

    /** Scaled vanilla text, drawn directly into the GuiGraphicsExtractor after a
     *  pose push/translate/scale. */
    @Override
    protected void vanillaText(final String text, final float dx, final float dy, final float fontScale,
                               final int color, final boolean shadow) {
        graphics.pose().pushMatrix();
        // Translating before scaling keeps dx and dy in the current pose units, while only the
        // glyphs themselves are enlarged by fontScale.
        graphics.pose().translate(dx, dy);
        graphics.pose().scale(fontScale, fontScale);
        graphics.text(font, text, 0, 0, color, shadow);
        // The pop balances the push above so the text transform does not leak into later drawing.
        graphics.pose().popMatrix();
    }

    @Override
    protected int vanillaWidth(final String text) {
        return font.width(text);
    }

    // ===================================================================
    //  Textures
    // ===================================================================

    /**
     * A texture registered with the texture manager under {@link #id}. Stream textures also
     * keep their backing {@link DynamicTexture} so its pixels can be rewritten and re-uploaded.
     */
    public static final class Texture {
        /**
         * Key under which the texture manager holds the texture; blit, glyph runs and release all
         * look it up by this id.
         */
        public final Identifier id;
        public final int width;
        public final int height;
        /**
         * Stays null for textures from upload(); only createStream sets it, and the stream methods
         * return early or yield 0 when it is null.
         */
        private DynamicTexture stream;

        private Texture(final Identifier id, final int width, final int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    /** Upload an ARGB pixel buffer as a registered static texture. */
    public static Texture upload(final String namespace, final String path, final int[] argbPremult,
                                 final int width, final int height, final boolean linearFilter) {
        // Pixels are copied one at a time in row-major order, so argbPremult must hold at least
        // width * height entries.
        final NativeImage image = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, argbPremult[y * width + x]);
            }
        }
        final Identifier id = Identifier.fromNamespaceAndPath(namespace, path);
        // Registering under an id that is already in use lets the texture manager replace the old
        // entry.
        Minecraft.getInstance().getTextureManager()
                .register(id, new UiTexture(path, image, linearFilter));
        return new Texture(id, width, height);
    }

    /** Swaps the red and blue channels of an ARGB int (ARGB ↔ ABGR); alpha and green stay. */
    public static int streamPixel(final int argb) {
        // Example: 0x80402010 becomes 0x80102040. The mask after the signed shift drops the alpha
        // bits that sign extension would drag in.
        return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
    }

    /**
     * Creates and registers a stream texture whose pixels can be rewritten through
     * {@link #writeStream} or {@link #streamAddress} and re-uploaded with {@link #uploadStream}.
     */
    public static Texture createStream(final String namespace, final String path, final int width, final int height, final boolean linearFilter) {
        final NativeImage image = new NativeImage(width, height, true);
        final Identifier id = Identifier.fromNamespaceAndPath(namespace, path);
        final UiTexture resource = new UiTexture(path, image, linearFilter);
        Minecraft.getInstance().getTextureManager().register(id, resource);
        final Texture texture = new Texture(id, width, height);
        // Keeping the DynamicTexture is what lets writeStream, streamAddress and uploadStream
        // reach its native image later.
        texture.stream = resource;
        return texture;
    }

    /** Copies texels (rows of {@code texture.width}) into the stream's image with red and blue
     *  swapped, clipped to the image size. Does nothing for a texture without a stream. */
    public static void writeStream(final Texture texture, final java.nio.IntBuffer argb) {
        final NativeImage image = texture.stream == null ? null : texture.stream.getPixels();
        if (image == null) {
            return;
        }
        // Clipping to both sizes keeps the writes inside the image, but the source row stride
        // stays texture.width, so the buffer must hold at least (h - 1) * width + w ints.
        final int w = Math.min(texture.width, image.getWidth());
        final int h = Math.min(texture.height, image.getHeight());
        for (int y = 0; y < h; y++) {
            final int row = y * texture.width;
            for (int x = 0; x < w; x++) {
                // The absolute get(index) reads without moving the buffer's position, so the
                // caller's buffer position is left unchanged.
                final int c = argb.get(row + x);
                // This applies the same red/blue swap as streamPixel, inlined in the per-texel
                // loop.
                image.setPixel(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
    }

    /** The stream's native pixel buffer address for direct writes, or 0 when there is no
     *  stream or the memory layout does not match the expected one. */
    public static long streamAddress(final Texture texture) {
        try {
            final NativeImage image = texture.stream == null ? null : texture.stream.getPixels();
            final long address = streamPointer(texture);
            if (image == null || address == 0) {
                return 0L;
            }
            // Probe: write a known pixel and check the raw memory reads it back with red and blue swapped.
            image.setPixel(0, 0, 0x80402010);
            final boolean ok = org.lwjgl.system.MemoryUtil.memGetInt(address) == 0x80102040;
            // The probe pixel is always reset to 0 afterwards, so pixel (0, 0) loses whatever it
            // held before this call.
            image.setPixel(0, 0, 0);
            return ok ? address : 0L;
        } catch (final Throwable ignored) {
            return 0L;
        }
    }

    /** The raw native pixel address of the stream's image, or 0 when unavailable. */
    public static long streamPointer(final Texture texture) {
        try {
            final NativeImage image = texture.stream == null ? null : texture.stream.getPixels();
            if (image == null) {
                return 0L;
            }
            // The pixel pointer is read through a mixin accessor interface applied to NativeImage;
            // a failed cast or call ends in the catch and returns 0.
            return ((com.ixrolio.dungeonconfig.mixin.client.NativeImageAccessor) image).dungeonconfig$pixels();
        } catch (final Throwable ignored) {
            return 0L;
        }
    }

    /** Re-uploads the stream's image to the GPU; does nothing for non-stream textures. */
    public static void uploadStream(final Texture texture) {
        if (texture.stream != null) {
            // Direct memory writes and writeStream only change CPU-side pixels; nothing reaches
            // the GPU until this upload.
            texture.stream.upload();
        }
    }

    /** Unregisters the texture from the texture manager and frees it. */
    public static void release(final Texture texture) {
        // The Texture object keeps its id afterwards, so later draws or stream calls with it no
        // longer refer to a registered texture.
        Minecraft.getInstance().getTextureManager().release(texture.id);
    }

    // ===================================================================
    //  Resources
    // ===================================================================

    /**
     * Opens one resource-pack asset, or returns null when it does not exist.
     */
    public static InputStream openResource(final String namespace, final String path) throws IOException {
        final Optional<Resource> resource = Minecraft.getInstance().getResourceManager()
                .getResource(Identifier.fromNamespaceAndPath(namespace, path));
        // The caller owns the returned stream and must close it; an absent asset returns null,
        // while an I/O failure on open still throws.
        return resource.isPresent() ? resource.get().open() : null;
    }

    /** Whether the resource exists; false on any runtime error. */
    public static boolean hasResource(final String namespace, final String path) {
        try {
            return Minecraft.getInstance().getResourceManager()
                    .getResource(Identifier.fromNamespaceAndPath(namespace, path)).isPresent();
        } catch (final RuntimeException e) {
            return false;
        }
    }

    /**
     * The paths of every resource in the namespace under the folder, sorted.
     */
    public static List<String> listResources(final String namespace, final String dir) {
        final List<String> paths = new ArrayList<>();
        try {
            for (final Identifier id : Minecraft.getInstance().getResourceManager()
                    .listResources(dir, id -> id.getNamespace().equals(namespace)).keySet()) {
                paths.add(id.getPath());
            }
        } catch (final RuntimeException ignored) {
            // On failure the list stays empty.
        }
        // Sorting with a null comparator uses natural String order, which makes the listing
        // deterministic however the resource manager orders its map.
        paths.sort(null);
        return paths;
    }

    /** DynamicTexture with a clamp-to-edge sampler, linear or nearest filtered. */
    private static final class UiTexture extends DynamicTexture {
        UiTexture(final String label, final NativeImage image, final boolean linearFilter) {
            super(() -> label, image);
            // LINEAR when requested, otherwise NEAREST (hard-edged pixel art).
            sampler = com.mojang.blaze3d.systems.RenderSystem.getSamplerCache().getClampToEdge(
                    linearFilter ? com.mojang.renderpearl.api.textures.FilterMode.LINEAR
                            : com.mojang.renderpearl.api.textures.FilterMode.NEAREST);
        }
    }
}
