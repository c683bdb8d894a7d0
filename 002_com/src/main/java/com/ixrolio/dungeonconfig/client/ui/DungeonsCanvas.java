/*
 * Implements the drawing and resource hooks of DungeonsCanvasBase on top of the game's
 * GuiGraphics, pose stack and texture manager. The base canvas calls the raw and pose hooks with
 * coordinates in art units, and begin() maps those units to GUI pixels by pushing a pose scaled by
 * scale. begin() and end() must therefore bracket all drawing, and every push here is popped by
 * its paired method. Static helpers register textures: upload() for fixed images, and
 * createStream() for frames that change, filled through writeStream() or through the memory at
 * streamAddress() and then sent with uploadStream(). Further helpers read from the client resource
 * manager, and release() unregisters a texture.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.mixin.client.NativeImageAccessor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1043;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

/**
 * Draws the menu art with the game's GUI renderer: each primitive of the
 * base canvas is spelled out in GuiGraphics' terms.
 */
public final class DungeonsCanvas extends DungeonsCanvasBase {

    public final class_332 graphics;
    public final class_327 font;
    public static final String STREAM_PIXEL_FORMAT = "rgba";

    public DungeonsCanvas(class_332 graphics, class_327 font, float scale) {
        // The base canvas also gets the number of framebuffer pixels per art pixel, worked out
        // once for this canvas.
        super(scale, devicePixels(scale));
        this.graphics = graphics;
        this.font = font;
    }

    /** Framebuffer pixels per art pixel at the given scale. */
    private static int devicePixels(float scale) {
        class_1041 window = class_310.method_1551().method_22683();
        // Ratio of framebuffer width to scaled GUI width; the max guards against a zero width.
        double gui = (double) window.method_4489() / Math.max(1, window.method_4486());
        // With a framebuffer 1920 wide and a GUI 640 wide, gui is 3.0; a scale of 0.5 gives
        // round(1.5) = 2. A result below 1 is raised to 1.
        return Math.max(1, (int) Math.round(scale * gui));
    }

    /** Framebuffer pixels per GUI pixel. */
    private static double guiScale() {
        class_1041 window = class_310.method_1551().method_22683();
        return (double) window.method_4489() / Math.max(1, window.method_4486());
    }

    /** How many framebuffer pixels one unit of the current pose covers. */
    @Override
    protected float poseDevice() {
        Matrix4f m = graphics.method_51448().method_23760().method_23761();
        // The length of the matrix's first basis vector is the pose's x scale, even under
        // rotation. Multiplying by the GUI ratio gives framebuffer pixels: a pose scale of 2 with
        // a GUI ratio of 3 gives 6.
        return (float) (Math.hypot(m.m00(), m.m01()) * guiScale());
    }

    /** Where the current pose puts its origin, in framebuffer pixels. */
    @Override
    protected float poseOrigin(int axis) {
        Matrix4f m = graphics.method_51448().method_23760().method_23761();
        // Reads the translation column for x (axis 0) or y (any other value), converted from GUI
        // to framebuffer pixels.
        return (float) ((axis == 0 ? m.m30() : m.m31()) * guiScale());
    }

    /** Scales the pose so the art draws in its own units. */
    public void begin() {
        graphics.method_51448().method_22903();
        // Only x and y are scaled, so depth is unchanged; end() pops this push.
        graphics.method_51448().method_22905(scale, scale, 1.0F);
    }

    public void end() {
        graphics.method_51448().method_22909();
    }

    @Override
    protected void posePush() {
        graphics.method_51448().method_22903();
    }

    @Override
    protected void posePop() {
        graphics.method_51448().method_22909();
    }

    @Override
    protected void poseTranslate(float x, float y) {
        graphics.method_51448().method_46416(x, y, 0.0F);
    }

    @Override
    protected void poseScale(float factor) {
        graphics.method_51448().method_22905(factor, factor, 1.0F);
    }

    @Override
    protected void rawFill(int x0, int y0, int x1, int y1, int color) {
        graphics.method_25294(x0, y0, x1, y1, color);
    }

    @Override
    protected void rawGradientV(int x0, int y0, int x1, int y1, int top, int bottom) {
        graphics.method_25296(x0, y0, x1, y1, top, bottom);
    }

    /** The scissor runs in GUI pixels, so the art's rectangle is carried
     *  there by the same scale that carries the art itself. */
    @Override
    protected void rawScissor(int x0, int y0, int x1, int y1) {
        float ox = offsetX(), oy = offsetY();
        // Adds the canvas offset and multiplies by scale. Flooring the start and ceiling the end
        // means the clip always covers the art rectangle: with scale 2, offset (10,5) and
        // rectangle (0,0)–(15,7.5 rounded to 7), the clip is (20,10)–(50,24).
        graphics.method_44379(
                (int) Math.floor((x0 + ox) * scale), (int) Math.floor((y0 + oy) * scale),
                (int) Math.ceil((x1 + ox) * scale), (int) Math.ceil((y1 + oy) * scale));
    }

    @Override
    public void endScissor() {
        graphics.method_44380();
    }

    @Override
    public void beginOverlay() {
        graphics.method_51448().method_22903();
        // Moves the overlay 400 units forward in depth, so it draws in front of content at lower
        // depth; endOverlay pops this push.
        graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
    }

    @Override
    public void endOverlay() {
        graphics.method_51448().method_22909();
    }

    @Override
    protected void rawImage(Texture texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int color) {
        graphics.method_51452();
        RenderSystem.setShaderTexture(0, texture.id);
        // The position, texture and colour shader matches the vertex format used below, and
        // blending lets the colour's alpha show.
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Matrix4f m = graphics.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        float tw = texture.width, th = texture.height;
        // Texel coordinates become 0–1 UVs by dividing by the texture size: on a texture 256 wide,
        // u = 64 and uw = 32 give u0 = 0.25 and u1 = 0.375.
        float u0 = u / tw, v0 = v / th, u1 = (u + uw) / tw, v1 = (v + vh) / th;
        // Vertices go top-left, bottom-left, bottom-right, top-right, each transformed by the
        // current pose matrix.
        buffer.method_22918(m, x, y, 0.0F).method_22913(u0, v0).method_39415(color).method_1344();
        buffer.method_22918(m, x, y + h, 0.0F).method_22913(u0, v1).method_39415(color).method_1344();
        buffer.method_22918(m, x + w, y + h, 0.0F).method_22913(u1, v1).method_39415(color).method_1344();
        buffer.method_22918(m, x + w, y, 0.0F).method_22913(u1, v0).method_39415(color).method_1344();
        class_286.method_43433(buffer.method_1326());

        RenderSystem.disableBlend();
    }

    @Override
    protected void rawGlyphs(Texture texture, int[] quads, int count, int color) {
        graphics.method_51452();
        RenderSystem.setShaderTexture(0, texture.id);
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        Matrix4f m = graphics.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_1349();
        buffer.method_1328(class_293.class_5596.field_27382, class_290.field_1575);
        float tw = texture.width, th = texture.height;
        // Each glyph takes six ints: x, y, w, h, u, v. The width and height are used both for the
        // quad and for the texel span. Glyph i starts at i × 6, so the third glyph reads quads[12]
        // to quads[17]; all count glyphs go into one buffer and one draw.
        for (int i = 0; i < count; i++) {
            int o = i * 6;
            float x0 = quads[o], y0 = quads[o + 1], x1 = x0 + quads[o + 2], y1 = y0 + quads[o + 3];
            float u0 = quads[o + 4] / tw, v0 = quads[o + 5] / th;
            float u1 = (quads[o + 4] + quads[o + 2]) / tw, v1 = (quads[o + 5] + quads[o + 3]) / th;
            buffer.method_22918(m, x0, y0, 0.0F).method_22913(u0, v0).method_39415(color).method_1344();
            buffer.method_22918(m, x0, y1, 0.0F).method_22913(u0, v1).method_39415(color).method_1344();
            buffer.method_22918(m, x1, y1, 0.0F).method_22913(u1, v1).method_39415(color).method_1344();
            buffer.method_22918(m, x1, y0, 0.0F).method_22913(u1, v0).method_39415(color).method_1344();
        }
        class_286.method_43433(buffer.method_1326());

        RenderSystem.disableBlend();
    }

    @Override
    protected void vanillaText(String text, float x, float y, float size, int color, boolean shadow) {
        // Translating before scaling makes size scale the text around its own top-left corner
        // rather than around the canvas origin.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(size, size, 1.0F);
        graphics.method_51433(font, text, 0, 0, color, shadow);
        graphics.method_51448().method_22909();
    }

    @Override
    protected int vanillaWidth(String text) {
        return font.method_1727(text);
    }

    /** A registered texture: its id, its size and, for a streamed frame,
     *  the dynamic texture the pixels are written into. */
    public static final class Texture {
        public final class_2960 id;
        public final int width;
        public final int height;
        /**
         * Null for textures made by upload(), so writeStream, uploadStream and the pointer methods
         * do nothing for them.
         */
        private class_1043 stream;

        private Texture(class_2960 id, int width, int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    /** Uploads ARGB pixels as a named texture, swapping red and blue into
     *  the image's channel order. */
    public static Texture upload(String namespace, String path, int[] argb, int width, int height, boolean smooth) {
        // argb must hold at least width × height values, laid out in rows of width.
        class_1011 image = new class_1011(width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                // Keeps alpha and green and swaps the low and high bytes: 0x80FF2010 becomes
                // 0x801020FF. The shift on a negative int is masked with 0xFF, so the sign bit
                // does not leak into the low byte.
                image.method_4305(x, y, (c & ~0xFF00FF) | (c & 0xFF) << 16 | (c >> 16 & 0xFF));
            }
        }
        class_2960 id = new class_2960(namespace, path);
        class_1043 texture = new class_1043(image);
        // First flag picks smooth filtering; the second is always false.
        texture.method_4527(smooth, false);
        // Registers under the id so GUI draws can bind it by id; release() unregisters it with the
        // same id.
        class_310.method_1551().method_1531().method_4616(id, texture);
        return new Texture(id, width, height);
    }

    /** Swaps red and blue, turning an ARGB pixel into the image's order. */
    public static int streamPixel(int argb) {
        // Same conversion as in upload(); frames passed to writeStream must already be converted
        // this way.
        return (argb & ~0xFF00FF) | (argb & 0xFF) << 16 | (argb >> 16 & 0xFF);
    }

    /** Creates an empty dynamic texture that frames are streamed into. */
    public static Texture createStream(String namespace, String path, int width, int height, boolean smooth) {
        class_1011 image = new class_1011(width, height, true);
        class_2960 id = new class_2960(namespace, path);
        class_1043 tex = new class_1043(image);
        tex.method_4527(smooth, false);
        class_310.method_1551().method_1531().method_4616(id, tex);
        Texture texture = new Texture(id, width, height);
        // Keeps the dynamic texture so frames can be written into its image later.
        texture.stream = tex;
        return texture;
    }

    /** Copies a frame into the stream's image; the pixels are written as
     *  given, so they must already be in the image's channel order. */
    public static void writeStream(Texture texture, IntBuffer pixels) {
        class_1011 image = texture.stream == null ? null : texture.stream.method_4525();
        if (image == null) {
            return;
        }
        // Copies only the overlap of the texture's declared size and the image's real size. The
        // source row stride stays texture.width, so the buffer must be laid out with that width.
        int w = Math.min(texture.width, image.method_4307()), h = Math.min(texture.height, image.method_4323());
        for (int y = 0; y < h; y++) {
            int row = y * texture.width;
            for (int x = 0; x < w; x++) {
                // Absolute get by index, so the buffer's position is not moved; the pixels only
                // reach the GPU after uploadStream.
                image.method_4305(x, y, pixels.get(row + x));
            }
        }
    }

    /**
     * The stream image's pixel memory, if a value written through the image
     * reads back at that address; otherwise 0.
     */
    public static long streamAddress(Texture texture) {
        try {
            class_1011 image = texture.stream == null ? null : texture.stream.method_4525();
            long address = streamPointer(texture);
            if (image == null || address == 0) {
                return 0;
            }
            // Writes a known value through the image and reads it back at the raw address. A match
            // means direct memory writes at that address land in the image. The pixel at (0,0) is
            // left as 0 afterwards, and any failure gives 0.
            int probe = 0x80102040;
            image.method_4305(0, 0, probe);
            boolean ok = MemoryUtil.memGetInt(address) == probe;
            image.method_4305(0, 0, 0);
            return ok ? address : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** The stream image's raw pixel pointer, or 0 if there is none. */
    public static long streamPointer(Texture texture) {
        try {
            class_1011 image = texture.stream == null ? null : texture.stream.method_4525();
            if (image == null) {
                return 0;
            }
            // The cast goes through Object because the image class does not declare the accessor
            // interface, so a direct cast would not compile.
            return ((NativeImageAccessor) (Object) image).dungeonconfig$pixels();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static void uploadStream(Texture texture) {
        if (texture.stream != null) {
            // Sends the image's current pixels to the GPU; call it after each frame is written.
            texture.stream.method_4524();
        }
    }

    public static void release(Texture texture) {
        class_310.method_1551().method_1531().method_4615(texture.id);
    }

    /** Opens a resource by namespace and path, or null if it is missing. */
    public static InputStream openResource(String namespace, String path) throws IOException {
        // The caller owns the returned stream and must close it; errors while opening are thrown
        // to the caller.
        Optional<class_3298> resource = class_310.method_1551().method_1478()
                .method_14486(new class_2960(namespace, path));
        return resource.isPresent() ? resource.get().method_14482() : null;
    }

    /** Whether the resource exists, without opening it. */
    public static boolean hasResource(String namespace, String path) {
        try {
            // A runtime failure during lookup counts as missing.
            return class_310.method_1551().method_1478()
                    .method_14486(new class_2960(namespace, path)).isPresent();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The resource paths under a folder in the namespace, sorted. */
    public static List<String> listResources(String namespace, String folder) {
        List<String> paths = new ArrayList<>();
        try {
            for (class_2960 id : class_310.method_1551().method_1478()
                    .method_14488(folder, location -> location.method_12836().equals(namespace)).keySet()) {
                paths.add(id.method_12832());
            }
        } catch (RuntimeException e) {
            // A failed listing counts as an empty folder.
        }
        // A null comparator sorts the paths in natural String order.
        paths.sort(null);
        return paths;
    }
}
