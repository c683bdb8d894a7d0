package com.ixrolio.dungeonconfig.client.ui;

public final class DungeonsDraw {
	private DungeonsDraw() {}

	// -- pixel sprites: small hand-drawn glyphs, one char per cell ----------

	private static final String[] MOUSE = {
		".######.",
		"#lll#rr#",
		"#lll#rr#",
		"#lll#rr#",
		"#lll#rr#",
		"########",
		"#wwwwwws",
		"#wwwwwws",
		"#wwwwwws",
		"#wwwwwws",
		".#wwwws.",
		"..####..",
	};

	private static final String[] MAGNIFIER = {
		"..####....",
		".#....#...",
		"#..##..#..",
		"#.#....#..",
		"#......#..",
		".#....#...",
		"..####.#..",
		".......##.",
		"........##",
		".........#",
	};

	private static final String[] CLOSE = {
		"##.....##",
		"###...###",
		".###.###.",
		"..#####..",
		"...###...",
		"..#####..",
		".###.###.",
		"###...###",
		"##.....##",
	};

	private static final String[] CORNER = {
		"#####..",
		"#...###",
		"#.#.#..",
		"#.###..",
		"#......",
		"##.....",
		".#.....",
	};

	private static final String[] SPEAKER_ON = {
		"...#.......",
		"..##....#..",
		"####..#..#.",
		"####...#.#.",
		"####...#.#.",
		"####..#..#.",
		"..##....#..",
		"...#.......",
	};

	private static final String[] SPEAKER_OFF = {
		"...#.......",
		"..##.......",
		"####.#...#.",
		"####..#.#..",
		"####...#...",
		"####..#.#..",
		"..##.#...#.",
		"...#.......",
	};

	private static final String[] DIAMOND = {
		"..#..",
		".#h#.",
		"#hhh#",
		".#h#.",
		"..#..",
	};

	private static final String[] ARROW_DOWN = {
		"#######",
		".#####.",
		"..###..",
		"...#...",
	};

	private static final String[] ARROW_RIGHT = {
		"#...",
		"##..",
		"###.",
		"####",
		"###.",
		"##..",
		"#...",
	};

	private static final String[] ARROW_LEFT = mirror(ARROW_RIGHT);
	private static final String[] CORNER_TR = mirror(CORNER);
	private static final String[] CORNER_BL = flip(CORNER);
	private static final String[] CORNER_BR = flip(CORNER_TR);

	private static final char[] INK = {'#'};

	private static String[] mirror(String[] rows) {
		String[] out = new String[rows.length];
		for (int i = 0; i < rows.length; i++) out[i] = new StringBuilder(rows[i]).reverse().toString();
		return out;
	}

	private static String[] flip(String[] rows) {
		String[] out = new String[rows.length];
		for (int i = 0; i < rows.length; i++) out[i] = rows[rows.length - 1 - i];
		return out;
	}

	/** Scaled width of a sprite at the given pixel size. */
	public static int spriteWidth(String[] rows, int p) {
		return rows[0].length() * p;
	}

	private static void mono(DungeonsCanvas c, String[] rows, int x, int cy, int p, int color) {
		c.sprite(rows, x, cy - rows.length * p / 2, p, INK, new int[] { color });
	}

	// -- background ----------------------------------------------------------

	/** Two-stop vertical sky gradient, split a little above the middle. */
	public static void backdrop(DungeonsCanvas c, int w, int h) {
		int mid = h * 45 / 100;
		c.gradientV(0, 0, w, mid, DungeonsTheme.BG_TOP, DungeonsTheme.BG_MID);
		c.gradientV(0, mid, w, h, DungeonsTheme.BG_MID, DungeonsTheme.BG_BOTTOM);
	}

	/** Deterministic per-cell noise in [0, 1]. */
	private static float hash(int x, int y) {
		int n = x * 374761393 + y * 668265263;
		n = (n ^ (n >>> 13)) * 1274126177;
		return ((n ^ (n >>> 16)) & 0xFFFF) / 65535.0F;
	}

	/** Slow-pulsing grid of faint blocks, fading toward the bottom. */
	public static void blocks(DungeonsCanvas c, int w, int h, int cell, float seconds) {
		for (int gy = 0; gy * cell < h; gy++) {
			for (int gx = 0; gx * cell < w; gx++) {
				float n = hash(gx, gy);
				if (n < 0.55F) continue;
				float pulse = 0.5F + 0.5F * (float) Math.sin(seconds * (0.4F + n) + n * 40.0F);
				float strength = (n - 0.55F) / 0.45F * (0.55F + 0.45F * pulse);
				strength *= 1.0F - 0.6F * ((float) (gy * cell) / h);
				c.rect(gx * cell, gy * cell, cell, cell,
					DungeonsTheme.withAlpha(DungeonsTheme.BG_BLOCK, strength));
			}
		}
	}

	/** Faint vertical streaks rising from the bottom, fading in and out. */
	public static void streaks(DungeonsCanvas c, int w, int h, float seconds, int count) {
		for (int i = 0; i < count; i++) {
			float speed = 6.0F + hash(i, 7) * 14.0F;
			int len = Math.round(h * (0.06F + hash(i, 3) * 0.16F));
			float travel = h * 0.55F + len;
			float pos = (seconds * speed + hash(i, 11) * travel) % travel;
			float x = Math.round(hash(i, 5) * w);
			float y0 = h + len * 0.3F - pos - len;
			int sw = hash(i, 9) > 0.7F ? 2 : 1;
			float fade = (float) Math.sin(Math.PI * (pos / travel));
			int color = DungeonsTheme.withAlpha(DungeonsTheme.BG_STREAK, fade * (0.35F + hash(i, 13) * 0.65F));
			c.gradientAt(x, y0, sw, len, color & 0xFFFFFF, color);
		}
	}

	/** Drifting, twinkling motes with a soft halo, fading out near the edges. */
	public static void motes(DungeonsCanvas c, int w, int h, float seconds, int count) {
		for (int i = 0; i < count; i++) {
			float speed = 5.0F + hash(i, 21) * 9.0F;
			float travel = h + 24;
			float pos = (seconds * speed + hash(i, 23) * travel) % travel;
			float drift = (float) Math.sin(seconds * (0.25F + hash(i, 25) * 0.35F) + i * 2.1F)
				* (6.0F + hash(i, 31) * 8.0F);
			float x = hash(i, 27) * w + drift;
			float y = h + 12 - pos;
			int s = hash(i, 29) > 0.75F ? 2 : 1;
			float twinkle = 0.55F + 0.45F * (float) Math.sin(seconds * (1.2F + hash(i, 33) * 1.6F) + i * 1.7F);
			float edge = Math.min(1.0F, Math.min(pos / (travel * 0.12F), (travel - pos) / (travel * 0.12F)));
			float alpha = twinkle * Math.max(0.0F, edge);
			c.fillAt(x - 1.0F, y - 1.0F, s + 2, s + 2, DungeonsTheme.withAlpha(0xFF7FE8FF, 0.10F * alpha));
			c.fillAt(x, y, s, s, DungeonsTheme.withAlpha(0xFFD8FBFF, 0.55F * alpha));
		}
	}

	// -- chrome --------------------------------------------------------------

	public static void topBar(DungeonsCanvas c, int w, int h) {
		c.gradientV(0, 0, w, h, DungeonsTheme.BAR_TOP, DungeonsTheme.BAR_BOTTOM);
		c.rect(0, h - 1, w, 1, DungeonsTheme.BAR_EDGE);
		c.gradientV(0, h, w, h + 6, 0x60000000, 0x00000000);
	}

	public static void tabUnderline(DungeonsCanvas c, int x, int w, int y, int p) {
		c.rect(x, y - 3 * p, w, 3 * p, DungeonsTheme.ACCENT);
		c.rect(x, y - 3 * p, w, p, DungeonsTheme.ACCENT_LIGHT);
		c.gradientV(x, y - 9 * p, x + w, y - 3 * p, 0x00FFA300, 0x30FFA300);
	}

	// -- prompt chips ----------------------------------------------------------

	/** Chip height for a label of the given cap height. */
	public static int chipHeight(DungeonsCanvas c, float cap) {
		return Math.round(c.capHeight(DungeonsFonts.Role.VALUE, cap)) + 6;
	}

	/** Width of a key chip sized to its label (4 px padding each side, at least square). */
	public static int chipWidth(DungeonsCanvas c, String key, float cap) {
		int h = chipHeight(c, cap);
		return Math.max(h, Math.round(c.width(key, DungeonsFonts.Role.VALUE, cap)) + 8);
	}

	/**
	 * A key chip — edged plate with a shadow line along the bottom — drawn
	 * left-aligned at x, vertically centered on cy. Shifts down by the press
	 * amount and darkens when pressed. Returns the chip's drawn width so rows
	 * can pack their prompts.
	 */
	public static int chip(DungeonsCanvas c, String key, int x, int cy, float cap, float press) {
		int h = chipHeight(c, cap);
		int w = chipWidth(c, key, cap);
		int y = cy - h / 2 + Math.round(press);
		c.box(x - 1, y - 1, w + 2, h + 2, 1, DungeonsTheme.CHIP_EDGE);
		c.box(x, y, w, h, 1, press > 0.0F ? DungeonsTheme.CHIP_SHADE : DungeonsTheme.CHIP);
		c.rect(x + 1, y + h - 1, w - 2, 1, DungeonsTheme.CHIP_SHADE);
		float tw = c.width(key, DungeonsFonts.Role.VALUE, cap);
		c.textMid(key, DungeonsFonts.Role.VALUE, cap, x + (w - tw) / 2.0F, y + (h - 1) / 2.0F,
			DungeonsTheme.CHIP_TEXT);
		return w;
	}

	/** The little pixel mouse glyph, with the right button highlighted when {@code right} is set. */
	public static int mouse(DungeonsCanvas c, int x, int cy, int p, boolean right) {
		int h = MOUSE.length * p;
		c.sprite(MOUSE, x, cy - h / 2, p, new char[] { '#', 'l', 'r', 'w', 's' },
			new int[] {
				DungeonsTheme.CHIP_EDGE, DungeonsTheme.CHIP,
				right ? DungeonsTheme.ACCENT : DungeonsTheme.CHIP,
				DungeonsTheme.CHIP, DungeonsTheme.CHIP_SHADE
			});
		return spriteWidth(MOUSE, p);
	}

	public static int mouseWidth(int p) {
		return spriteWidth(MOUSE, p);
	}

	/**
	 * A footer prompt — label then its chip (or the pixel mouse when
	 * {@code key} is null), laid out from {@code x} rightward, vertically
	 * centered on {@code cy}. Returns the block's width so rows can pack
	 * prompts left to right.
	 */
	public static int prompt(DungeonsCanvas c, String label, String key, int x, int cy, float cap, int p,
		boolean hover, float press) {
		float tw = c.textMid(label, DungeonsFonts.Role.BODY, cap, x, cy,
			hover ? 0xFFFFFFFF : DungeonsTheme.FOOTER_TEXT);
		int kx = x + Math.round(tw) + 6 * p;
		int kw = key == null ? mouse(c, kx, cy, p, true) : chip(c, key, kx, cy, cap, press);
		return kx + kw - x;
	}

	/** A speaker glyph, dimmed when muted; returns its width. */
	public static int speaker(DungeonsCanvas c, int x, int cy, int p, boolean muted, int color) {
		String[] sprite = muted ? SPEAKER_OFF : SPEAKER_ON;
		mono(c, sprite, x, cy, p, muted ? DungeonsTheme.withAlpha(color, 0.6F) : color);
		return spriteWidth(sprite, p);
	}

	public static int speakerWidth(int p) {
		return spriteWidth(SPEAKER_ON, p);
	}

	/** Width of the prompt that {@link #prompt} would draw, without drawing it. */
	public static int promptWidth(DungeonsCanvas c, String label, String key, float cap, int p) {
		int kw = key == null ? mouseWidth(p) : chipWidth(c, key, cap);
		return Math.round(c.width(label, DungeonsFonts.Role.BODY, cap)) + 6 * p + kw;
	}

	public static void close(DungeonsCanvas c, int x, int y, int p, boolean hover) {
		c.sprite(CLOSE, x, y, p, INK, new int[] { hover ? 0xFFFFFFFF : DungeonsTheme.TAB_TEXT });
	}

	public static int closeSize(int p) {
		return CLOSE.length * p;
	}

	// -- rows and controls -------------------------------------------------------

	/** A list row background, with a hover wash drawn over it. */
	public static void row(DungeonsCanvas c, int x, int y, int w, int h, boolean hover) {
		c.rect(x, y, w, h, DungeonsTheme.ROW);
		if (hover) c.rect(x, y, w, h, DungeonsTheme.ROW_HOVER);
	}

	/** A selection box with a full border, faded by alpha. */
	public static void selection(DungeonsCanvas c, int x, int y, int w, int h, int p, float alpha) {
		if (alpha <= 0.0F) return;
		float old = c.alpha;
		c.alpha = old * alpha;
		c.box(x, y, w, h, p, DungeonsTheme.ROW_SELECTED);
		c.boxOutline(x, y, w, h, p, DungeonsTheme.ROW_BORDER);
		c.alpha = old;
	}

	/** A section header in the heading font. */
	public static void header(DungeonsCanvas c, String text, int x, int y, float cap) {
		c.text(text, DungeonsFonts.Role.HEADING, cap, x, y, DungeonsTheme.HEADER);
	}

	/** The little diamond that marks a row already modified. */
	public static void modified(DungeonsCanvas c, int x, int cy, int p) {
		c.sprite(DIAMOND, x, cy - DIAMOND.length * p / 2, p, new char[] { '#', 'h' },
			new int[] { DungeonsTheme.ACCENT_DARK, DungeonsTheme.ACCENT });
	}

	public static int modifiedWidth(int p) {
		return spriteWidth(DIAMOND, p);
	}

	/** Width of the hard-edged block toggle's track. */
	public static int toggleWidth(int p) {
		return 26 * p;
	}

	public static void toggle(DungeonsCanvas c, int x, int cy, int p, float t, boolean hover) {
		int w = toggleWidth(p);
		int th = 11 * p;
		int kw = 9 * p;
		int kh = 15 * p;
		int y = cy - th / 2;
		// Track: border, off-color fill, then the on-color fill up to the knob.
		c.box(x - p, y - p, w + p * 2, th + p * 2, p, DungeonsTheme.TOGGLE_EDGE);
		c.rect(x, y, w, th, DungeonsTheme.TOGGLE_OFF);
		int kx = x + Math.round((w - kw) * t);
		if (kx > x) {
			c.rect(x, y, kx - x, th, DungeonsTheme.withAlpha(DungeonsTheme.TOGGLE_ON, Math.min(1.0F, t * 1.6F)));
			c.rect(x, y + th - p, kx - x, p, DungeonsTheme.withAlpha(DungeonsTheme.TOGGLE_ON_DARK, Math.min(1.0F, t * 1.6F)));
			int mx = x + (w - kw) / 2 - p / 2;
			c.rect(mx, y + 3 * p, p * 2 - p / 2, th - 6 * p,
				DungeonsTheme.withAlpha(DungeonsTheme.TOGGLE_MARK, DungeonsAnim.clamp01(t * 2.0F - 1.0F)));
		}
		// Off state: a hollow ring that fades in as the toggle turns off.
		float off = DungeonsAnim.clamp01(1.0F - t * 2.0F);
		if (off > 0.0F) {
			int rx = x + kw + (w - kw - 5 * p) / 2;
			int ry = cy - 5 * p / 2;
			int ring = DungeonsTheme.withAlpha(DungeonsTheme.TOGGLE_CIRCLE, off);
			c.rect(rx + p, ry, 3 * p, p, ring);
			c.rect(rx + p, ry + 4 * p, 3 * p, p, ring);
			c.rect(rx, ry + p, p, 3 * p, ring);
			c.rect(rx + 4 * p, ry + p, p, 3 * p, ring);
		}
		// Square beveled knob.
		int ky = cy - kh / 2;
		c.box(kx - p, ky - p, kw + p * 2, kh + p * 2, p, DungeonsTheme.TOGGLE_EDGE);
		c.rect(kx, ky, kw, kh, hover ? DungeonsTheme.KNOB_LIGHT : DungeonsTheme.KNOB);
		c.rect(kx, ky, p, kh - p, DungeonsTheme.KNOB_LIGHT);
		c.rect(kx + kw - 2 * p, ky + p, p, kh - 2 * p, DungeonsTheme.KNOB_SHADE);
		c.rect(kx + kw - p, ky, p, kh, DungeonsTheme.KNOB_DARK);
		c.rect(kx, ky + kh - p, kw, p, DungeonsTheme.KNOB_DARK);
	}

	/** A recessed bordered slot for number entry / dropdown values. */
	public static void valueBox(DungeonsCanvas c, int x, int y, int w, int h, int p, boolean hover, boolean active) {
		c.box(x, y, w, h, p, hover || active ? DungeonsTheme.VALUE_BOX_HOVER : DungeonsTheme.VALUE_BOX);
		if (active) {
			c.boxOutline(x, y, w, h, p, DungeonsTheme.withAlpha(DungeonsTheme.ACCENT_LIGHT, 0.63F));
		} else if (hover) {
			c.boxOutline(x, y, w, h, p, DungeonsTheme.VALUE_BOX_EDGE);
		}
	}

	public static void arrowDown(DungeonsCanvas c, int x, int cy, int p, int color) {
		mono(c, ARROW_DOWN, x, cy, p, color);
	}

	public static int arrowDownWidth(int p) {
		return spriteWidth(ARROW_DOWN, p);
	}

	public static int arrowWidth(int p) {
		return spriteWidth(ARROW_RIGHT, p);
	}

	public static void arrow(DungeonsCanvas c, int x, int cy, int p, boolean right, int color) {
		mono(c, right ? ARROW_RIGHT : ARROW_LEFT, x, cy, p, color);
	}

	/** Slider track with a flat stepped fill and square knob. */
	public static void slider(DungeonsCanvas c, int x, int cy, int w, int p, float t, boolean hover, boolean dragging) {
		int fill = Math.round(w * DungeonsAnim.clamp01(t));
		// Dashed track past the knob, a solid two-tone bar before it.
		for (int sx = x + fill; sx < x + w; sx += 5 * p) {
			c.rect(sx, cy - p / 2, Math.min(3 * p, x + w - sx), Math.max(1, p),
				DungeonsTheme.SLIDER_TRACK);
		}
		if (fill > 0) {
			c.rect(x, cy - p, fill, 2 * p, DungeonsTheme.SLIDER_FILL_DARK);
			c.rect(x, cy - p, fill, p, DungeonsTheme.SLIDER_FILL);
		}
		int kw = 3 * p;
		int kh = 13 * p;
		int kx = x + fill - kw / 2;
		int ky = cy - kh / 2;
		c.rect(kx - p, ky - p, kw + p * 2, kh + p * 2, DungeonsTheme.TOGGLE_EDGE);
		c.rect(kx, ky, kw, kh, hover || dragging ? DungeonsTheme.KNOB_LIGHT : DungeonsTheme.KNOB);
		c.rect(kx + kw - p, ky, p, kh, DungeonsTheme.KNOB_SHADE);
	}

	public static void magnifier(DungeonsCanvas c, int x, int cy, int p, int color) {
		mono(c, MAGNIFIER, x, cy, p, color);
	}

	public static int magnifierWidth(int p) {
		return spriteWidth(MAGNIFIER, p);
	}

	public static void scrollbar(DungeonsCanvas c, int x, int y, int h, int thumbY, int thumbH, int p, boolean hover) {
		c.rect(x, y, 2 * p, h, DungeonsTheme.SCROLL_TRACK);
		c.rect(x, thumbY, 2 * p, thumbH, hover ? DungeonsTheme.SCROLL_THUMB_HOVER : DungeonsTheme.SCROLL_THUMB);
	}

	// -- panel -------------------------------------------------------------------

	/**
	 * A filled panel with an inset frame and corner brackets.
	 * Returns the inset of the frame from the panel edge.
	 */
	public static int panel(DungeonsCanvas c, int x, int y, int w, int h, int p) {
		c.rect(x, y, w, h, DungeonsTheme.PANEL);
		int inset = 6 * p;
		int fx = x + inset;
		int fy = y + inset;
		int fw = w - inset * 2;
		int fh = h - inset * 2;
		// Frame edges, stopping short of the corner brackets.
		int corner = CORNER.length * p;
		c.rect(fx + corner - p, fy, fw - corner * 2 + 2 * p, p, DungeonsTheme.PANEL_FRAME);
		c.rect(fx + corner - p, fy + fh - p, fw - corner * 2 + 2 * p, p, DungeonsTheme.PANEL_FRAME);
		c.rect(fx, fy + corner - p, p, fh - corner * 2 + 2 * p, DungeonsTheme.PANEL_FRAME);
		c.rect(fx + fw - p, fy + corner - p, p, fh - corner * 2 + 2 * p, DungeonsTheme.PANEL_FRAME);
		// Brackets at the four frame corners.
		int[] col = { DungeonsTheme.PANEL_FRAME_LIGHT };
		c.sprite(CORNER, fx - p, fy - p, p, INK, col);
		c.sprite(CORNER_TR, fx + fw - corner + p, fy - p, p, INK, col);
		c.sprite(CORNER_BL, fx - p, fy + fh - corner + p, p, INK, col);
		c.sprite(CORNER_BR, fx + fw - corner + p, fy + fh - corner + p, p, INK, col);
		return inset;
	}

	/** A faded horizontal rule for separating sections within the frame. */
	public static void divider(DungeonsCanvas c, int x0, int x1, int y, int p) {
		int w = x1 - x0;
		int edge = Math.min(w / 4, 24 * p);
		c.gradientH(x0, y, x0 + edge, y + p,
			DungeonsTheme.PANEL_DIVIDER & 0x00FFFFFF, DungeonsTheme.PANEL_DIVIDER);
		c.rect(x0 + edge, y, w - edge * 2, p, DungeonsTheme.PANEL_DIVIDER);
		c.gradientH(x1 - edge, y, x1, y + p,
			DungeonsTheme.PANEL_DIVIDER, DungeonsTheme.PANEL_DIVIDER & 0x00FFFFFF);
	}
}
