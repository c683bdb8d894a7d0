package com.ixrolio.dungeonconfig.client.ui;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A TrueType font rasterised by the JVM one glyph at a time into
 * per-size texture atlases.
 *
 * Fonts whose outlines sit on a coarse grid are rendered unantialiased at
 * whole multiples of that grid; fonts with curved outlines are rendered
 * antialiased at the size the requested cap height calls for.
 */
public final class DungeonsFont {

    public final String name;
    private final Font base;
    private final int unitsPerEm;
    /** Pixels per em at which the outlines land on whole pixels; 0 for
     *  smooth-outline fonts. */
    public final int grid;
    private final boolean antialias;
    private final float capRatio;
    private final java.util.Map<Integer, Strike> strikes = new java.util.HashMap<>();
    private final java.util.Map<Integer, Strike> smoothStrikes = new java.util.HashMap<>();
    /** Font asked for code points this one can't display; set after
     *  construction. */
    DungeonsFont fallback;
    private static int nextId = 0;
    /** Per-instance id, used in the atlas texture names. */
    final int id = nextId++;

    private DungeonsFont(String name, Font base, int unitsPerEm, int grid, boolean antialias, float capRatio) {
        this.name = name;
        this.base = base;
        this.unitsPerEm = unitsPerEm;
        this.grid = grid;
        this.antialias = antialias;
        this.capRatio = capRatio;
    }

    /**
     * Loads a font from raw TTF bytes.
     * @param pixelSize a positive value pins the grid size, a negative one
     *        forces antialiased rendering; 0 means "detect from the outlines"
     */
    public static DungeonsFont load(String name, byte[] data, int pixelSize) throws IOException {
        try {
            return create(name, data, pixelSize);
        } catch (IOException e) {
            throw e;
        } catch (Throwable t) {
            // Any other failure of the font system is reported as one IOException.
            throw new IOException("Font system failed on " + name + ": " + t, t);
        }
    }

    private static DungeonsFont create(String name, byte[] data, int pixelSize) throws IOException {
        Font font;
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(data));
        } catch (java.awt.FontFormatException e) {
            throw new IOException("Not a usable TrueType font: " + name, e);
        }
        int upm = unitsPerEm(data);
        Font em = font.deriveFont((float) upm);
        // Unantialiased, fractional-metrics context for outline analysis.
        var frc = new java.awt.font.FontRenderContext(null, false, true);

        // Collect the first point of each outline segment of a few sample
        // glyphs, note whether any segment is curved, and measure the cap
        // height from 'H'.
        var points = new java.util.ArrayList<float[]>();
        boolean curves = false;
        float capUnits = 0;
        for (char ch : "HAMNaxgoesy0".toCharArray()) {
            if (!font.canDisplay(ch)) continue;
            java.awt.Shape outline = em.createGlyphVector(frc, new char[] { ch }).getGlyphOutline(0);
            if (ch == 'H') {
                capUnits = (float) outline.getBounds2D().getHeight();
            }
            float[] seg = new float[6];
            var it = outline.getPathIterator(null);
            while (!it.isDone()) {
                int type = it.currentSegment(seg);
                if (type == java.awt.geom.PathIterator.SEG_CUBICTO
                    || type == java.awt.geom.PathIterator.SEG_QUADTO) {
                    curves = true;
                }
                if (type != java.awt.geom.PathIterator.SEG_CLOSE) {
                    points.add(new float[] { seg[0], seg[1] });
                }
                it.next();
            }
        }
        // A positive pixel size pins the grid; otherwise straight-edged
        // fonts get a detected one.
        int grid = pixelSize > 0 ? Math.min(pixelSize, MAX_PX) : 0;
        if (pixelSize == 0 && !curves) grid = detectGrid(points, upm);

        boolean antialias = pixelSize < 0 || (grid == 0 && curves);
        float capRatio = capUnits > 0 ? capUnits / upm : 0.7f;
        return new DungeonsFont(name, font, upm, grid, antialias, capRatio);
    }

    /** The smallest pixels-per-em (5..40) at which at least 97% of the
     *  sample points land on whole pixels, or 0 if there is none. */
    private static int detectGrid(java.util.List<float[]> points, int upm) {
        if (points.isEmpty()) return 0;
        for (int n = 5; n <= 40; n++) {
            int ok = 0;
            for (float[] p : points) {
                if (near(p[0] * n / upm) && near(p[1] * n / upm)) ok++;
            }
            if (ok >= points.size() * 0.97f) return n;
        }
        return 0;
    }

    private static boolean near(float v) {
        return Math.abs(v - Math.round(v)) < 0.08f;
    }

    /** Reads unitsPerEm from the 'head' table; 1000 if it is missing or
     *  unreadable. */
    private static int unitsPerEm(byte[] data) {
        try {
            var buf = java.nio.ByteBuffer.wrap(data);
            int tables = buf.getShort(4) & 0xFFFF;
            for (int i = 0; i < tables; i++) {
                int rec = 12 + i * 16;
                if (buf.getInt(rec) == 0x68656164) { // 'head'
                    int upm = buf.getShort(buf.getInt(rec + 8) + 18) & 0xFFFF;
                    if (upm >= 16) return upm;
                }
            }
        } catch (RuntimeException ignored) {
            // unreadable header: fall back to 1000
        }
        return 1000;
    }

    /** Largest strike size, in pixels. */
    static final int MAX_PX = 256;
    /** Largest atlas side, in pixels. */
    private static final int MAX_ATLAS = 4096;

    /**
     * One pixel size of the font: glyphs rasterised on demand and packed
     * into a CPU atlas. The atlas grows by doubling, keeping existing
     * glyphs where they are.
     */
    public static final class Strike {

        public final DungeonsFont font;
        public final int px;
        /** Whether this strike renders with AA (smooth) rather than pure. */
        public final boolean smooth;
        /** H-glyph pixel height. */
        public final int cap;
        public final int ascent;
        public final int descent;
        /** Size of one design pixel: px / grid for grid fonts, else about a
         *  seventh of the cap height. */
        public final int unit;

        private final Font sized;
        private final java.awt.font.FontRenderContext frc;
        private final java.util.Map<Integer, Glyph> glyphs = new java.util.HashMap<>();

        private int atlasW = 256, atlasH = 256;
        private int[] atlas = new int[atlasW * atlasH]; // ARGB = 0x00FFFFFF + alpha
        private int penX = 1, penY = 1, rowH = 0;
        private boolean dirty = true;
        private DungeonsCanvas.Texture texture;
        /** Frame in which this strike was last requested; strikes unused
         *  for a while are dropped by the sweep. */
        int lastUsed;
        /** Memoised widths, cleared when the cache grows large. */
        private final java.util.Map<String, Float> widths = new java.util.HashMap<>();

        /** Memoised {@link #trim} results, keyed by width and text. */
        private final java.util.Map<String, String> trims = new java.util.HashMap<>();

        Strike(DungeonsFont font, int px, boolean smooth) {
            this.font = font;
            this.px = px;
            this.smooth = smooth;
            sized = font.base.deriveFont((float) px);
            frc = new java.awt.font.FontRenderContext(null, font.antialias || smooth, font.grid == 0 || smooth);

            var h = font.base.canDisplay('H')
                ? sized.createGlyphVector(frc, "H").getGlyphOutline(0).getBounds2D()
                : new java.awt.geom.Rectangle2D.Float(0, -px * 0.7f, 1, px * 0.7f);
            cap = Math.max(1, (int) Math.round(h.getHeight()));
            var lm = sized.getLineMetrics("Hgjy", frc);
            ascent = Math.round(lm.getAscent());
            descent = Math.round(lm.getDescent());
            unit = font.grid > 0 && !smooth ? Math.max(1, px / font.grid) : Math.max(1, Math.round(cap / 7f));

            // Pre-rasterise printable ASCII.
            for (int c = 0x20; c < 0x7F; c++) glyph(c);
        }

        /** The cached glyph, rasterised and packed on first use. A glyph
         *  that fails to build becomes '?'. */
        public Glyph glyph(int codePoint) {
            Glyph g = glyphs.get(codePoint);
            if (g != null) return g;
            try {
                g = rasterise(codePoint);
            } catch (Throwable t) {
                if (codePoint != '?') {
                    g = glyph('?');
                } else {
                    // '?' itself failed: an empty glyph with a half-em advance
                    g = new Glyph(0, 0, 0, 0, 0, 0, Math.max(1, px / 2));
                }
            }
            glyphs.put(codePoint, g);
            return g;
        }

        private Glyph rasterise(int codePoint) {
            Font face = this.sized;
            java.awt.font.FontRenderContext context = this.frc;
            // Missing glyph: take it from the fallback font at the same cap
            // height, else draw '?'.
            if (!font.base.canDisplay(codePoint)) {
                var fb = font.fallback;
                if (fb != null && fb.base.canDisplay(codePoint)) {
                    var other = fb.forCap(cap);
                    face = other.sized;
                    context = other.frc;
                } else if (codePoint != '?') {
                    return glyph('?');
                }
            }
            java.awt.font.GlyphVector gv = face.createGlyphVector(context, Character.toChars(codePoint));
            float advance = gv.getGlyphMetrics(0).getAdvanceX();

            // Grid fonts use whole-pixel advances.
            if (font.grid > 0 && !smooth) {
                advance = Math.round(advance);
            }

            java.awt.Shape outline = gv.getGlyphOutline(0);
            java.awt.geom.Rectangle2D b = outline.getBounds2D();
            if (b.isEmpty()) { // space and friends
                return new Glyph(0, 0, 0, 0, 0, 0, advance);
            }
            int x0 = (int) Math.floor(b.getMinX());
            int y0 = (int) Math.floor(b.getMinY());
            int w = (int) Math.ceil(b.getMaxX()) - x0 + 1;
            int h = (int) Math.ceil(b.getMaxY()) - y0 + 1;
            if (w > 512 || h > 512) { // refuse pathological rasterisation, pen still advances
                return new Glyph(0, 0, 0, 0, 0, 0, advance);
            }

            var img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            var g = img.createGraphics();
            g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING,
                context.isAntiAliased()
                    ? java.awt.RenderingHints.VALUE_ANTIALIAS_ON
                    : java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setRenderingHint(java.awt.RenderingHints.KEY_STROKE_CONTROL, java.awt.RenderingHints.VALUE_STROKE_PURE);
            g.setColor(Color.WHITE);
            g.translate(-x0, -y0);
            g.fill(outline);
            g.dispose();

            int u = 0, v = 0;
            // Ink bounds from the coverage bitmap; a fully transparent glyph
            // gets inkLeft=0, inkRight=-1.
            int inkL = w, inkR = -1;
            for (int yy = 0; yy < h; yy++) {
                for (int xx = 0; xx < w; xx++) {
                    if ((img.getRGB(xx, yy) >>> 24) != 0) {
                        if (xx < inkL) inkL = xx;
                        if (xx > inkR) inkR = xx;
                    }
                }
            }
            if (inkR < 0) { inkL = 0; inkR = -1; }
            if (penX + w + 1 > atlasW) { // row full: next row
                penX = 1;
                penY += rowH + 1;
                rowH = 0;
            }
            while (w + 2 > atlasW || penY + h + 1 > atlasH) {
                boolean wide = w + 2 > atlasW;
                boolean tall = penY + h + 1 > atlasH;
                if ((wide && atlasW >= MAX_ATLAS) || (tall && atlasH >= MAX_ATLAS)) {
                    return new Glyph(0, 0, 0, 0, 0, 0, advance); // atlas can't grow any further
                }
                grow(wide, tall);
            }
            u = penX;
            v = penY;

            for (int yy = 0; yy < h; yy++) {
                for (int xx = 0; xx < w; xx++) {
                    int a = img.getRGB(xx, yy) >>> 24;
                    atlas[(v + yy) * atlasW + u + xx] = (a << 24) | 0x00FFFFFF;
                }
            }
            penX += w + 1;
            rowH = Math.max(rowH, h);
            dirty = true;
            return new Glyph(x0, y0, w, h, u, v, advance, x0 + inkL, x0 + inkR + 1);
        }

        /** Doubles each requested axis, keeping existing pixels in the
         *  top-left corner (same u/v) so cached glyph rects stay valid. */
        private void grow(boolean wide, boolean tall) {
            int nw = wide ? atlasW * 2 : atlasW;
            int nh = tall ? atlasH * 2 : atlasH;
            int[] next = new int[nw * nh];
            for (int y = 0; y < atlasH; y++) {
                System.arraycopy(atlas, y * atlasW, next, y * nw, atlasW);
            }
            atlas = next;
            atlasW = nw;
            atlasH = nh;
            dirty = true;
        }

        /** The strike's GPU texture — re-uploaded only when packing added
         *  glyphs since the last call. */
        public DungeonsCanvas.Texture texture() {
            if (dirty || texture == null) {
                // The stale texture is retired and released later.
                if (texture != null) DungeonsFont.retire(texture);
                // Each upload gets a new name.
                texture = DungeonsCanvas.upload(
                    DungeonsFonts.namespace,
                    "dungeonsui/font/" + font.id + "_" + px + (smooth ? "s" : "") + "_" + (nextVersion++),
                    atlas, atlasW, atlasH, false);
                dirty = false;
            }
            return texture;
        }

        void release() {
            if (texture != null) DungeonsFont.retire(texture);
            texture = null;
        }

        /** Sum of advances — the pen travel for a string. */
        public float width(String text) {
            var cached = widths.get(text);
            if (cached != null) return cached;
            float w = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                w += glyph(cp).advance;
                i += Character.charCount(cp);
            }
            if (widths.size() > 2048) widths.clear(); // bound the cache
            widths.put(text, w);
            return w;
        }

        /** The string's INK extents in pen coordinates: {left, right} where
         *  left = first inked pixel, right = end of the last inked pixel,
         *  each glyph placed by its ROUNDED pen. Empty string / no ink:
         *  {0, width}. */
        public float[] ink(String text) {
            float pen = 0, left = Float.NaN, right = 0;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                i += Character.charCount(cp);
                Glyph g = glyph(cp);
                if (g.inkRight > g.inkLeft) {
                    if (Float.isNaN(left)) left = Math.round(pen) + g.inkLeft;
                    right = Math.round(pen) + g.inkRight;
                }
                pen += g.advance;
            }
            return Float.isNaN(left) ? new float[] { 0, pen } : new float[] { left, right };
        }

        /** Ellipsis truncation: text that fits is returned as is; otherwise
         *  the longest prefix whose last non-space glyph fits together with
         *  "...", trailing whitespace stripped, plus "..." — or "" if not
         *  even the first character fits. */
        public String trim(String text, float maxWidth) {
            String key = maxWidth + "\0" + text;
            String cached = trims.get(key);
            if (cached != null) return cached;
            String result;
            if (width(text) <= maxWidth) {
                result = text;
            } else {
                float room = maxWidth - width("...");
                float pen = 0;
                int cut = -1;
                float kept = 0;
                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    i += Character.charCount(cp);
                    pen += glyph(cp).advance;
                    if (!Character.isWhitespace(cp)) kept = pen;
                    if (i < text.length() && kept <= room) cut = i;
                    else if (kept > room) break;
                }
                result = cut < 0 ? "" : text.substring(0, cut).stripTrailing() + "...";
            }
            if (trims.size() > 512) trims.clear();
            trims.put(key, result);
            return result;
        }
    }

    /**
     * One rasterised glyph inside a strike's atlas: x/y and w/h give the
     * bitmap rectangle in pen coordinates (y down, baseline = 0), u/v its
     * top-left corner in the atlas, advance the pen advance in pixels, and
     * inkLeft/inkRight the pen X range actually covered by the bitmap.
     * Empty glyph: inkLeft=0, inkRight=-1.
     */
    public static final class Glyph {

        public final int x, y, w, h, u, v;
        public final float advance;
        public final int inkLeft, inkRight;

        Glyph(int x, int y, int w, int h, int u, int v, float advance) {
            // ink spans the whole bitmap rectangle
            this(x, y, w, h, u, v, advance, x, x + w);
        }

        Glyph(int x, int y, int w, int h, int u, int v, float advance, int inkLeft, int inkRight) {
            this.inkLeft = inkLeft;
            this.inkRight = inkRight;
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.u = u; this.v = v;
            this.advance = advance;
        }

    }

    // ---- deferred texture release ----

    private static int nextVersion = 0;
    /** Textures retired by strikes, released once their retirement is
     *  older than one second. */
    private static final List<DungeonsCanvas.Texture> retired = new ArrayList<>();
    private static final List<Long> retiredAt = new ArrayList<>();
    private static int frame = 0;

    static void retire(DungeonsCanvas.Texture texture) {
        retired.add(texture);
        retiredAt.add(System.currentTimeMillis());
    }

    /** Frame at which the next unused-strike sweep runs; -1 when none is
     *  pending. */
    private static int sweepAt = -1;

    /** Call once per frame: runs a due strike sweep and releases retired
     *  textures older than one second. */
    public static void collect() {
        frame++;
        if (sweepAt >= 0 && frame >= sweepAt) {
            sweepAt = -1;
            DungeonsFonts.dropUnusedStrikes(frame - 2);
        }

        long now = System.currentTimeMillis();
        while (!retired.isEmpty() && now - retiredAt.get(0) > 1000) {
            DungeonsCanvas.release(retired.remove(0));
            retiredAt.remove(0);
        }
    }
    /** Releases all retired textures immediately, e.g. at shutdown. */
    public static void collectAll() {
        for (var texture : retired) {
            DungeonsCanvas.release(texture);
        }
        retired.clear();
        retiredAt.clear();
    }

    /** Schedules the unused-strike sweep three frames from now. */
    static void scheduleSweep() {
        sweepAt = frame + 3;
    }

    /** Releases this font's strikes not used since frame {@code usedSince}. */
    void dropStrikesBefore(int usedSince) {
        for (var map : List.of(strikes, smoothStrikes)) {
            map.values().removeIf(strike -> {
                if (strike.lastUsed >= usedSince) return false;
                strike.release();
                return true;
            });
        }
    }

    public boolean canDisplay(int codePoint) {
        return base.canDisplay(codePoint);
    }

    /** The strike for a cap height: grid fonts use the nearest whole
     *  multiple of their grid, others a size derived from the cap ratio. */
    public Strike forCap(float capPixels) {
        int px;
        if (grid > 0) {
            int cap = strike(grid).cap;
            int m = Math.max(1, Math.round(capPixels / Math.max(1, cap)));
            px = grid * Math.min(m, Math.max(1, MAX_PX / grid));
        } else {
            px = Math.max(6, Math.round(capPixels / capRatio));
        }
        return strike(px);
    }

    public Strike strike(int px) {
        Strike s = strikes.computeIfAbsent(
            Math.max(1, Math.min(MAX_PX, px)), p -> new Strike(this, p, false));
        s.lastUsed = frame;
        return s;
    }

    /** Cap height of the grid-sized strike, or 0 for fonts without a grid. */
    public int nativeCap() {
        if (grid <= 0) return 0;
        return strike(grid).cap;
    }

    /** The antialiased strike for a cap height. */
    public Strike smoothForCap(float capPixels) {
        int px = Math.max(4, Math.min(MAX_PX, Math.round(capPixels / capRatio)));
        Strike s = smoothStrikes.computeIfAbsent(px, p -> new Strike(this, p, true));
        s.lastUsed = frame;
        return s;
    }

    /** Retires the textures of all strikes and forgets the strikes. */
    public void release() {
        for (Strike s : strikes.values()) s.release();
        for (Strike s : smoothStrikes.values()) s.release();
        strikes.clear();
        smoothStrikes.clear();
    }
}
