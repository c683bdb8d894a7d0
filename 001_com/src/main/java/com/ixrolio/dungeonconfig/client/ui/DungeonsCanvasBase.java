/*
 * Provides the backend-independent half of a GUI drawing canvas: shape fills, pixel-grid snapping,
 * clipping, sprites and custom-font text layout, all routed to abstract raw* and pose* hooks that
 * a subclass implements. A translation stack in tx/ty mirrors every pose translation so
 * coordinates can be snapped in absolute GUI units and text can be placed in render pixels. Text
 * calls first resolve a Strike for a role and cap height. When none is available, they fall back
 * to vanilla text at a half-step scale. The static lastDevice is shared by every canvas, so
 * creating one at a new device factor schedules a font atlas sweep.
 */
package com.ixrolio.dungeonconfig.client.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Shared {@link DungeonsCanvas} operations.
 *
 * <p>Subclasses supply only the backend surface: the pose matrix, raw
 * fills, gradients and scissor, the texture and glyph blits, and vanilla
 * text. Geometry, clipping, text layout, font resolution and the metric
 * queries are decided here.
 */
public abstract class DungeonsCanvasBase {

    /** Scale this canvas was created with. */
    public final float scale;
    /** Whole render pixels per GUI unit this canvas positions at, at least 1. */
    public final int device;

    /**
     * Whether text is rasterized at the pose's own GUI -> render scale
     * ({@link #poseDevice}) rather than the whole-pixel {@link #device} grid.
     */
    public boolean exactText = false;

    /** Multiplicative tint applied to the alpha byte of every drawn color. */
    public float alpha = 1f;

    /**
     * The device factor is clamped before it is compared with lastDevice, so a requested 0 and a
     * requested 1 both count as 1.
     */
    protected DungeonsCanvasBase(float scale, int device) {
        this.scale = scale;
        this.device = Math.max(1, device);
        // Glyphs baked against the previous device factor are stale once it
        // changes, so the atlases get swept.
        if (lastDevice != 0 && lastDevice != this.device) DungeonsFont.scheduleSweep();
        // Updated on every construction, including the first, so the first canvas never triggers a
        // sweep and only a later change does.
        lastDevice = this.device;
    }

    /**
     * The backend's GUI -> render scale. This is what {@link #exactText}
     * defers to.
     */
    protected float poseDevice() { return device; }

    /**
     * The GUI origin of one render axis; zero unless a backend overrides it.
     */
    protected float poseOrigin(int axis) { return 0f; }

    /**
     * The scale text is rasterized at: {@link #device} unless
     * {@link #exactText} is set, otherwise the pose scale, rounded when it is
     * within 0.02 of a whole value and never below 0.25.
     */
    private float textDevice() {
        // With exactText, a pose scale of 2.01 rounds to 2 (off by 0.01), a pose scale of 1.5
        // stays 1.5, and 0.1 has whole 0, which fails the test and becomes 0.25.
        if (!exactText) return device;
        float d = poseDevice();
        int whole = Math.round(d);
        return whole >= 1 && Math.abs(d - whole) < 0.02f ? whole : Math.max(0.25f, d);
    }

    /**
     * True for any non-integral scale, such as 1.5; strike() uses this to choose smooth glyphs
     * over the grid.
     */
    private static boolean fractional(float d) { return d != Math.round(d); }

    // --- the backend surface ----------------------------------------------

    protected abstract void posePush();
    protected abstract void posePop();
    protected abstract void poseTranslate(float dx, float dy);
    protected abstract void poseScale(float factor);

    /** Fill a rect in the current pose. */
    protected abstract void rawFill(int x0, int y0, int x1, int y1, int color);
    /** Vertical gradient fill in the current pose. */
    protected abstract void rawGradientV(int x0, int y0, int x1, int y1, int top, int bottom);
    /** Begin clipping to a rect. */
    protected abstract void rawScissor(int x0, int y0, int x1, int y1);
    public abstract void endScissor();
    /** Blit a region of one texture, tinted by {@code color}. */
    protected abstract void rawImage(DungeonsCanvas.Texture texture, int x, int y, int w, int h,
                                     float u, float v, int uw, int vh, int color);
    /** Draw {@code count} quads, six ints each: {x, y, w, h, u, v}. */
    protected abstract void rawGlyphs(DungeonsCanvas.Texture texture, int[] quads, int count, int color);

    /** Vanilla text at a fractional size. */
    protected abstract void vanillaText(String text, float x, float y, float size, int color, boolean shadow);
    protected abstract int vanillaWidth(String text);

    public abstract void beginOverlay();
    public abstract void endOverlay();

    // --- the transform stack: authored offsets accumulate here, and every
    // coordinate is converted to absolute via them when it is emitted --------------

    private float tx, ty;
    /**
     * Two floats per level (tx, ty), so the array holds 32 saved levels; push and pop must be
     * called in matched pairs.
     */
    private final float[] stack = new float[64];
    private int depth = 0;

    /**
     * Saves the current offset before bumping depth, then pushes the backend pose so both stacks
     * stay in step.
     */
    public void push() { stack[depth * 2] = tx; stack[depth * 2 + 1] = ty; depth++; posePush(); }
    /**
     * Restores the offset saved by the matching push; the backend pose is popped too, so
     * translations made since push are dropped on both sides.
     */
    public void pop() { depth--; tx = stack[depth * 2]; ty = stack[depth * 2 + 1]; posePop(); }

    /** Accumulated x offset of the current stack level. */
    protected float offsetX() { return tx; }
    /** Accumulated y offset of the current stack level. */
    protected float offsetY() { return ty; }

    /**
     * Both the tracked offset and the backend pose move together; snap() and text placement rely
     * on tx/ty matching the pose.
     */
    public void translate(float x, float y) { tx += x; ty += y; poseTranslate(x, y); }

    /**
     * Round an authored coordinate onto the absolute GUI-unit grid
     * ({@code /device} means whole physical pixels), so every surface of a
     * widget lands on the same pixel grid regardless of how deep it sits.
     */
    public float snap(float v, boolean vertical) {
        float offset = vertical ? ty : tx;
        // Example with device 2 and tx 10: v 3.3 gives (13.3*2)=26.6, rounded to 27, then 13.5,
        // minus 10, giving 3.5, which is a half-unit that falls on a whole render pixel.
        return (float) Math.round((v + offset) * device) / device - offset;
    }

    /** Fold {@link #alpha} into a color's alpha byte. */
    public int applyAlpha(int color) {
        // Full opacity returns the color untouched; a negative alpha is clamped to 0 below, which
        // clears the alpha byte.
        if (alpha >= 1f) return color;
        // Example: alpha 0.5 on 0x80FFFFFF gives round(128*0.5)=64, so the result is 0x40FFFFFF
        // with RGB kept.
        int a = Math.round((color >>> 24) * Math.max(0f, alpha));
        return (a << 24) | (color & 0xFFFFFF);
    }

    // --- shapes -------------------------------------------------------------

    /** Fill a rect in the current pose's GUI units; empty or invisible rects are skipped. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        // The alpha byte is tested before and after tinting, because a low tint can drive a
        // visible color to 0.
        if (x1 <= x0 || y1 <= y0 || (color >>> 24) == 0) return;
        int c = applyAlpha(color);
        if ((c >>> 24) == 0) return;
        rawFill(x0, y0, x1, y1, c);
    }

    public void rect(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + h, color);
    }

    /** Vertical gradient from {@code top} to {@code bottom}. */
    public void gradientV(int x0, int y0, int x1, int y1, int top, int bottom) {
        if (x1 <= x0 || y1 <= y0) return;
        // Unlike fill, a fully transparent gradient still reaches the backend; only an empty
        // extent is skipped.
        rawGradientV(x0, y0, x1, y1, applyAlpha(top), applyAlpha(bottom));
    }

    public void gradientH(int x0, int y0, int x1, int y1, int left, int right) {
        int w = x1 - x0;
        if (w <= 0 || y1 <= y0) return;
        // Quantize to at most 48 bands.
        int steps = Math.min(w, 48);
        for (int i = 0; i < steps; i++) {
            // Band edges use integer division of the full width, so bands tile without gaps: for
            // w=100, band 0 spans 0 to 2 and band 1 spans 2 to 4.
            int sx = x0 + w * i / steps;
            int ex = x0 + w * (i + 1) / steps;
            // Each band samples the midpoint of its span, so the first band is not pure left and
            // the last is not pure right.
            fill(sx, y0, ex, y1, DungeonsTheme.lerp(left, right, (i + 0.5f) / steps));
        }
    }

    /**
     * Fill a rect whose position is an authored coordinate on this canvas.
     * Snaps the origin onto the absolute grid and only then draws in local
     * pose units.
     */
    public void fillAt(float x, float y, int w, int h, int color) {
        int c = applyAlpha(color);
        if ((c >>> 24) == 0 || w <= 0 || h <= 0) return;
        float sx = snap(x, false);
        float sy = snap(y, true);
        // The snapped origin is applied as a temporary pose translation, so the fill itself stays
        // at whole local units while the origin may be fractional.
        posePush();
        poseTranslate(sx, sy);
        rawFill(0, 0, w, h, c);
        posePop();
    }

    /** Gradient twin of {@link #fillAt}: identical snapping. */
    public void gradientAt(float x, float y, int w, int h, int top, int bottom) {
        if (w <= 0 || h <= 0) return;
        float sx = snap(x, false);
        float sy = snap(y, true);
        posePush();
        poseTranslate(sx, sy);
        rawGradientV(0, 0, w, h, applyAlpha(top), applyAlpha(bottom));
        posePop();
    }

    /**
     * The top and bottom bars span the full width; the side bars fill only the height between
     * them, so corners are painted once.
     */
    public void outline(int x, int y, int w, int h, int t, int color) {
        fill(x, y, x + w, y + t, color);
        fill(x, y + h - t, x + w, y + h, color);
        fill(x, y + t, x + t, y + h - t, color);
        fill(x + w - t, y + t, x + w, y + h - t, color);
    }

    /**
     * A rect with {@code cut}-px corners removed, built from three fills.
     * Falls back to a plain rect when the cut does not fit.
     */
    public void box(int x, int y, int w, int h, int cut, int color) {
        // The middle band needs a nonzero extent, so cut must be below half of both sides. For
        // example, w 10 with cut 5 falls back to a plain rect.
        if (cut <= 0 || w <= cut * 2 || h <= cut * 2) {
            rect(x, y, w, h, color);
            return;
        }
        // Example with cut 2 on a 10x10 box: the top strip covers x+2 to x+8 over 2 rows, the
        // middle is full width from y+2 to y+8, and the bottom mirrors the top.
        fill(x + cut, y, x + w - cut, y + cut, color);
        fill(x, y + cut, x + w, y + h - cut, color);
        fill(x + cut, y + h - cut, x + w - cut, y + h, color);
    }

    public void boxOutline(int x, int y, int w, int h, int t, int color) {
        // The bars stop short of each other, leaving the corners notched.
        fill(x + t, y, x + w - t, y + t, color);
        fill(x + t, y + h - t, x + w - t, y + h, color);
        fill(x, y + t, x + t, y + h - t, color);
        fill(x + w - t, y + t, x + w, y + h - t, color);
    }

    // --- scissor ------------------------------------------------------------

    /** Clip to a rect; an inverted extent collapses to an empty one. */
    public void scissor(int x0, int y0, int x1, int y1) {
        // Only the far edges are clamped, so x1 < x0 yields a zero-width clip rather than a
        // swapped rect.
        rawScissor(x0, y0, Math.max(x0, x1), Math.max(y0, y1));
    }

    // --- decals ---------------------------------------------------------------

    public void image(DungeonsCanvas.Texture texture, int x, int y, int w, int h) {
        if (texture == null) return;
        // Samples the whole texture once, scaled to w by h.
        image(texture, x, y, w, h, 0, 0, texture.width, texture.height);
    }

    public void image(DungeonsCanvas.Texture texture, int x, int y, int w, int h,
                      float u, float v, int uw, int vh) {
        // Images get only the canvas alpha as their tint; white keeps the texture's own colors.
        rawImage(texture, x, y, w, h, u, v, uw, vh, applyAlpha(0xFFFFFFFF));
    }

    /**
     * One character sprite from a row/column key matrix, painted as
     * run-combined fills. {@code keys}/{@code colors} are parallel arrays; a
     * codepoint of {@code '.'} or a space is transparent.
     */
    public void sprite(String[] rows, int x, int y, int px, char[] keys, int[] colors) {
        // px is the size of one matrix cell in GUI units; row r, column c maps to a px-square at
        // (x+c*px, y+r*px).
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            for (int c = 0; c < row.length();) {
                char ch = row.charAt(c);
                int run = 1;
                while (c + run < row.length() && row.charAt(c + run) == ch) run++;
                if (ch != '.' && ch != ' ') {
                    // The first matching key wins; a character with no key is skipped like a
                    // transparent one.
                    for (int k = 0; k < keys.length; k++) {
                        if (keys[k] == ch) {
                            fill(x + c * px, y + r * px, x + (c + run) * px, y + (r + 1) * px, colors[k]);
                            break;
                        }
                    }
                }
                // Runs are skipped as a whole, including transparent ones.
                c += run;
            }
        }
    }

    // --- text ---------------------------------------------------------------

    private final DungeonsFont[] faces = new DungeonsFont[DungeonsFonts.Role.values().length];

    /** Override a role on this canvas only, {@code null} for the global face. */
    public void face(DungeonsFonts.Role role, @Nullable DungeonsFont font) { faces[role.ordinal()] = font; }

    /**
     * Per-canvas overrides take precedence; otherwise the global face for the role is used, which
     * may itself be null.
     */
    @Nullable
    public DungeonsFont face(DungeonsFonts.Role role) {
        DungeonsFont own = faces[role.ordinal()];
        return own != null ? own : DungeonsFonts.get(role);
    }

    /**
     * The rasterization for this cap height, or {@code null} when the font is
     * unavailable or fails.
     */
    private DungeonsFont.Strike strike(DungeonsFonts.Role role, float cap) {
        DungeonsFont font = face(role);
        if (font == null) return null;
        try {
            float d = textDevice();
            // The target is in render pixels. For example, cap 7 at text device 2 asks for a
            // 14-pixel cap.
            float target = cap * d;
            // Fractional scales always use the smooth rasterization; grid
            // strikes that overshoot the target by more than 1.2x are clamped.
            if (fractional(d) && font.grid > 0) return font.smoothForCap(target);
            DungeonsFont.Strike s = font.forCap(target);
            // Non-grid fonts, and grid strikes within 1.2x of the target, are returned as is; 14
            // accepts a grid cap up to 16.8.
            if (font.grid <= 0 || s.cap <= target * 1.2f) return s;
            // The overshoot is bounded by the body face's grid cap, when it has one.
            float want = target;
            DungeonsFont body = DungeonsFonts.get(DungeonsFonts.Role.BODY);
            if (body != null && body != font) {
                // When the body face has a grid, its own grid cap at this target raises the bound,
                // so a face may grow as large as body text does.
                want = Math.max(target, body.grid > 0 ? body.forCap(target).cap : target);
            }
            // Example: target 14 with a body grid cap of 16 gives a bound of 16*1.1=17.6, so an
            // 18-pixel strike is swapped for a smooth one at 16.
            if (s.cap > want * 1.1f) s = font.smoothForCap(want);
            return s;
        } catch (Throwable t) {
            // Any failure, including an Error, is passed to DungeonsFonts.fail and mapped to null,
            // so callers take the vanilla path.
            DungeonsFonts.fail(t);
            return null;
        }
    }

    /** Cap height, in GUI units, of the strike {@code text()} draws for this size. */
    public float capHeight(DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        // The strike's cap is in render pixels, so dividing by the text device gives GUI units;
        // the vanilla path just rounds the request.
        return s == null ? Math.round(cap) : s.cap / textDevice();
    }

    /** Descender depth below the baseline for digits/punctuation bottoms. */
    public float descent(DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        // Uses at least 2/7 of the cap, in integer render pixels. Without a strike it is 2/7 of
        // the requested cap, for example 2 for cap 7.
        return s == null ? cap * 2f / 7f : Math.max(s.descent, (s.cap * 2) / 7) / textDevice();
    }

    /** Difference between two roles' cap heights at the given cap. */
    public float baselineShift(DungeonsFonts.Role fromRole, DungeonsFonts.Role toRole, float cap) {
        // Positive when fromRole's cap is taller; adding it to a y aligns toRole's baseline with
        // fromRole's.
        return capHeight(fromRole, cap) - capHeight(toRole, cap);
    }

    /** Pixel size the named font snaps to — for adjacent glyph floors. */
    public float fontPixel(DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        // Without a strike, one seventh of the cap is used, floored at 1, matching vanilla's
        // 7-unit cap.
        return s == null ? Math.max(1f, cap / 7f) : s.unit / textDevice();
    }

    /** Advance width of {@code text} at this cap height, GUI units. */
    public float width(String text, DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        // The vanilla fallback scales vanilla's unscaled width by the same half-step size text()
        // draws at.
        if (s == null) return vanillaWidth(text) * vanillaSize(cap);
        return s.width(text) / textDevice();
    }

    /** Left and right extents of the ink relative to the origin: {@code [left, right]}. */
    public float[] ink(String text, DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        if (s == null) {
            float size = vanillaSize(cap);
            // Vanilla ink is taken as the advance minus one trailing unit, never negative for
            // empty text.
            return new float[]{0, Math.max(0, vanillaWidth(text) - 1) * size};
        }
        float[] px = s.ink(text);
        float d = textDevice();
        return new float[]{px[0] / d, px[1] / d};
    }

    /**
     * Ink bounds of {@code text} relative to the pen origin (the point
     * {@link #text} draws at): {@code [left, top, right, bottom]} in GUI units.
     */
    public float[] inkBox(String text, DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        if (s == null) {
            // Vanilla has no separate ink box: the cap stands in for the block's height.
            float[] ink = ink(text, role, cap);
            return new float[]{ink[0], 0f, ink[1], cap};
        }
        float pen = 0f;
        // left stays NaN until the first glyph with ink, which marks whether any ink was found.
        float left = Float.NaN, right = 0f, top = Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i < text.length();) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            DungeonsFont.Glyph g = s.glyph(cp);
            if (g.inkRight > g.inkLeft && g.h > 0) {
                // The pen is rounded the same way glyphRun places quads, so the box matches the
                // drawn pixels.
                if (Float.isNaN(left)) left = Math.round(pen) + g.inkLeft;
                // inkRight is an inclusive column, hence +1 for an exclusive right edge; the last
                // inked glyph sets it.
                right = Math.round(pen) + g.inkRight + 1;
                top = Math.min(top, g.y);
                // The bottom is the last inclusive row: y + h - 1.
                bottom = Math.max(bottom, g.y + g.h - 1);
            }
            pen += g.advance;
        }
        float d = textDevice();
        // Text with no ink, such as spaces only, reports its advance as the width and the full cap
        // as the height.
        if (Float.isNaN(left)) return new float[]{0f, 0f, pen / d, s.cap / d};
        // Glyph y is relative to the baseline, so adding s.cap rebases it onto the cap top, which
        // is where text() puts y.
        return new float[]{left / d, (s.cap + top) / d, right / d, (s.cap + bottom) / d};
    }

    /** Vanilla text scale for a cap height, in half steps and never below 0.5. */
    private static float vanillaSize(float cap) {
        // Example: cap 10 gives 10/7*2=2.86, rounded to 3, which is size 1.5; cap 2 gives 0.57,
        // rounded to 1, which is 0.5.
        return Math.max(0.5f, Math.round((cap / 7f) * 2) / 2f);
    }

    /**
     * Draw text with its cap top at {@code y}. Returns the advance width in
     * GUI units.
     */
    public float text(String text, DungeonsFonts.Role role, float cap, float x, float y, int color) {
        return text(text, role, cap, x, y, color, 0);
    }

    /** {@code 0} shadow for none, otherwise the shadow color to paint. */
    public float text(String text, DungeonsFonts.Role role, float cap, float x, float y, int color, int shadow) {
        // Empty text returns before any strike is looked up or any draw is issued.
        if (text.isEmpty()) return 0f;
        DungeonsFont.Strike s = strike(role, cap);
        if (s == null) {
            float size = vanillaSize(cap);
            // The vanilla path passes only a flag, so the shadow color is ignored there.
            vanillaText(text, x, y, size, applyAlpha(color), shadow != 0);
            return vanillaWidth(text) * size;
        }
        // The pen is snapped into absolute render pixels.
        float d = textDevice();
        if (exactText) {
            // Round in render pixels including the pose origin, then keep the
            // sub-pixel remainder as a shift for glyphRun.
            float vx = (x + tx) * d, vy = (y + ty) * d;
            // The pen is floored to whole render pixels, so quads stay on integers, and the lost
            // fraction is handled through textShiftX/Y.
            int fx = (int) Math.floor(vx), fy = (int) Math.floor(vy);
            float ox = poseOrigin(0), oy = poseOrigin(1);
            // Rounding happens with the backend pose origin added, so the shift lands glyphs on
            // true screen pixels. With a zero origin, vx 15.6 floors to 15 and rounds to 16,
            // giving a shift of 1.
            textShiftX = Math.round(ox + vx) - (ox + fx);
            textShiftY = Math.round(oy + vy) - (oy + fy);
            // Shadow first, one font unit down-right.
            if (shadow != 0) glyphRun(s, text, fx + s.unit, fy + s.cap + s.unit, applyAlpha(shadow), d);
            glyphRun(s, text, fx, fy + s.cap, applyAlpha(color), d);
            return s.width(text) / d;
        }
        // Shifts are cleared on the device-grid path, because glyphRun reads them from fields
        // rather than parameters.
        textShiftX = 0f;
        textShiftY = 0f;
        int ox = Math.round((x + tx) * device);
        // y is the cap top, so adding the strike's cap in render pixels gives the baseline glyph
        // offsets are measured from.
        int baseline = Math.round((y + ty) * device) + s.cap;
        if (shadow != 0) glyphRun(s, text, ox + s.unit, baseline + s.unit, applyAlpha(shadow), device);
        glyphRun(s, text, ox, baseline, applyAlpha(color), device);
        return s.width(text) / device;
    }

    /** Sub-pixel shift, in render pixels, applied to the exact-text glyph run. */
    private float textShiftX, textShiftY;

    /**
     * A reusable scratch buffer of 64 glyph quads, six ints each, grown by doubling when a run
     * needs more.
     */
    private int[] quads = new int[6 * 64];

    private void glyphRun(DungeonsFont.Strike s, String text, int ox, int baseline, int color, float d) {
        if ((color >>> 24) == 0) return;
        int n = 0;
        float pen = 0f;
        for (int i = 0; i < text.length();) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            DungeonsFont.Glyph g = s.glyph(cp);
            // Glyphs with zero width, such as spaces, add no quad but still advance the pen.
            if (g.w > 0) {
                if ((n + 1) * 6 > quads.length) quads = Arrays.copyOf(quads, quads.length * 2);
                int o = n * 6;
                // The pen accumulates fractional advances and is rounded per glyph, so rounding
                // error does not build up across a run.
                quads[o] = ox + Math.round(pen) + g.x;
                quads[o + 1] = baseline + g.y;
                quads[o + 2] = g.w;
                quads[o + 3] = g.h;
                quads[o + 4] = g.u;
                quads[o + 5] = g.v;
                n++;
            }
            pen += g.advance;
        }
        // Runs with no visible glyph return before the texture is fetched or the pose is touched.
        if (n == 0) return;
        DungeonsCanvas.Texture texture = s.texture();
        // Undo the authored offset and draw in render pixels.
        posePush();
        // Quads were computed from absolute (offset-included) pixels, so the tracked offset is
        // undone before scaling down by d.
        poseTranslate(-tx, -ty);
        poseScale(1f / d);
        // The sub-pixel shift is applied after scaling, so it is measured in render pixels.
        if (textShiftX != 0f || textShiftY != 0f) poseTranslate(textShiftX, textShiftY);
        rawGlyphs(texture, quads, n, color);
        posePop();
    }

    /** Draw text centered on {@code cy}. */
    public float textMid(String text, DungeonsFonts.Role role, float cap, float x, float cy, int color) {
        // Centering uses the strike's real cap height, not the requested cap, so the visible caps
        // are centered on cy.
        return text(text, role, cap, x, cy - capHeight(role, cap) / 2f, color);
    }

    public float textMid(String text, DungeonsFonts.Role role, float cap, float x, float cy, int color, int shadow) {
        return text(text, role, cap, x, cy - capHeight(role, cap) / 2f, color, shadow);
    }

    /** Draw text ending at {@code right}, centered on {@code cy}. */
    public float textRight(String text, DungeonsFonts.Role role, float cap, float right, float cy, int color) {
        // Returns the advance like text(), even though the text is placed by its right edge.
        return textMid(text, role, cap, right - width(text, role, cap), cy, color);
    }

    public float textCenter(String text, DungeonsFonts.Role role, float cap, float cx, float cy, int color, int shadow) {
        return textMid(text, role, cap, cx - width(text, role, cap) / 2f, cy, color, shadow);
    }

    /**
     * Word-wrap {@code text} to {@code maxWidth}, one entry per line; newlines
     * start new paragraphs and over-long words are broken.
     */
    public List<String> wrap(String text, DungeonsFonts.Role role, float cap, float maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String[] words = paragraph.split(" ");
            StringBuilder line = new StringBuilder();
            for (String word : words) {
                // A single token wider than the line (a path, an identifier)
                // is chopped across lines.
                while (width(word, role, cap) > maxWidth && word.length() > 1) {
                    // Any partial line is flushed first, so the chopped pieces start on fresh
                    // lines.
                    if (!line.isEmpty()) { lines.add(line.toString()); line.setLength(0); }
                    int cut = fitting(word, role, cap, maxWidth);
                    lines.add(word.substring(0, cut));
                    word = word.substring(cut);
                }
                String candidate = line.isEmpty() ? word : line + " " + word;
                // An empty line always accepts the word, so a word that is still too wide after
                // chopping sits alone on its line.
                if (line.isEmpty() || width(candidate, role, cap) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            // The last line of each paragraph is always added, so an empty paragraph, as in
            // "a\n\nb", becomes an empty line.
            lines.add(line.toString());
        }
        return lines;
    }

    /** The widest prefix of {@code word} that fits, aimed at a break character. */
    private int fitting(String word, DungeonsFonts.Role role, float cap, float maxWidth) {
        // Prefix lengths are tried in chars, but cuts inside a surrogate pair are skipped so no
        // codepoint is split.
        int fit = 1; // always make progress, however oversized the glyph is
        for (int i = 1; i <= word.length(); i++) {
            if (i < word.length() && Character.isLowSurrogate(word.charAt(i))) continue;
            if (width(word.substring(0, i), role, cap) > maxWidth) break;
            fit = i;
        }
        // Prefer to break after a separator inside the line's back half, so
        // "config/minecraft" wraps as "config/" + "minecraft" instead of a
        // mid-word chop like "config/minecr" + "aft".
        for (int i = fit; i > fit / 2; i--) {
            char ch = word.charAt(i - 1);
            if (ch == '/' || ch == '-' || ch == '?' || ch == '&' || ch == '.' || ch == '_' || ch == '=') {
                return i;
            }
        }
        return fit;
    }

    /** {@code text} shortened to fit {@code maxWidth}, with a {@code ...} tail. */
    public String trim(String text, DungeonsFonts.Role role, float cap, float maxWidth) {
        DungeonsFont.Strike s = strike(role, cap);
        // A strike trims itself against the width in render pixels, at the scale it was
        // rasterized at.
        if (s != null) return s.trim(text, maxWidth * textDevice());
        if (width(text, role, cap) <= maxWidth) return text;
        // Binary-search the longest prefix that fits.
        int count = text.codePointCount(0, text.length());
        // Prefixes keep at least one codepoint and always drop at least one; when none fits with
        // the ellipsis, best stays -1 and the result is empty.
        int lo = 1, hi = count - 1, best = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            // Trailing spaces are stripped before the ellipsis, so "ab ..." becomes "ab...".
            String candidate = text.substring(0, text.offsetByCodePoints(0, mid)).stripTrailing() + "...";
            if (width(candidate, role, cap) <= maxWidth) { best = mid; lo = mid + 1; } else hi = mid - 1;
        }
        return best < 0 ? "" : text.substring(0, text.offsetByCodePoints(0, best)).stripTrailing() + "...";
    }

    /** Advance width of a single codepoint, for wrapping streams. */
    public float advance(int codePoint, DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        if (s == null) return vanillaWidth(new String(Character.toChars(codePoint))) * vanillaSize(cap);
        // The strike's advance is in render pixels and is divided by the scale it was rasterized
        // at, as width() is.
        return s.glyph(codePoint).advance / textDevice();
    }

    /** Identity of a measurement, for callers that memoize extents. */
    public Object measureKey(DungeonsFonts.Role role, float cap) {
        DungeonsFont.Strike s = strike(role, cap);
        // Strikes are keyed by font id and pixel size. The vanilla key includes the device, so a
        // canvas at another device factor gets a distinct key.
        return s != null ? (s.font.id + ":" + s.px) : ("vanilla:" + vanillaSize(cap) + ":" + device);
    }

    /** Device factor of the most recently created canvas. */
    private static int lastDevice = 0;
}
