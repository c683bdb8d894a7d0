package com.ixrolio.dungeonconfig.client.ui;

import static com.ixrolio.dungeonconfig.client.ui.DungeonsFonts.Role.BODY;
import static com.ixrolio.dungeonconfig.client.ui.DungeonsFonts.Role.HEADING;
import static com.ixrolio.dungeonconfig.client.ui.DungeonsFonts.Role.VALUE;
import static com.ixrolio.dungeonconfig.client.ui.DungeonsTheme.LABEL_DIM;
import static com.ixrolio.dungeonconfig.client.ui.DungeonsTheme.MUTED;
import static com.ixrolio.dungeonconfig.client.ui.DungeonsTheme.PANEL_TEXT;
import static com.ixrolio.dungeonconfig.client.ui.DungeonsTheme.PANEL_TITLE;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>A small cursor tooltip panel: a heading (the panel-title role), a wrapped
 * body paragraph, then optional label / value rows and a footer — wrapped to
 * the canvas font, clamped to the screen edge, and drawn fading in over an
 * opaque shadowed backing.</p>
 *
 * <p>The one piece of real work, wrapping the body text, is cached by a key
 * built from the font metrics and the wrap width.</p>
 */
public final class DungeonsTooltip {

    private final String title;
    private String body = "";

    /** Label/value rows, in insertion order, each with its own value color. */
    private final List<String[]> rows = new ArrayList<>();
    private final List<Integer> rowColors = new ArrayList<>();

    private String footer = "";

    // Cached wrap of the body, keyed by the font measure and the wrap width.
    private List<String> lines = List.of();
    private Object linesKey;

    public DungeonsTooltip(String title) {
        this.title = title;
    }

    /** The wrapped description paragraph. */
    public DungeonsTooltip body(String text) {
        this.body = text;
        return this;
    }

    /** An "Options:"-style row: a label, then its value in its own color. */
    public DungeonsTooltip row(String label, String value, int color) {
        rows.add(new String[]{label, value});
        rowColors.add(color);
        return this;
    }

    /** A dim, always-last note. */
    public DungeonsTooltip footer(String text) {
        this.footer = text;
        return this;
    }

    /**
     * Draws the panel at the cursor, fading in over {@code fade} (0..1, so a
     * tooltip that only just started hovering doesn't pop).
     */
    public void draw(DungeonsCanvas c, int mx, int my, int screenW, int screenH,
                     float cap, int p, float fade) {
        int pad = 14 * p;
        int maxText = Math.min(240 * p, screenW / 2);
        float line = c.capHeight(BODY, cap) * 2.1f;

        // Re-wrap only when the font measure or the wrap width changes.
        Object key = c.measureKey(BODY, cap) + "|" + maxText;
        if (!key.equals(linesKey)) {
            lines = c.wrap(body, BODY, cap, maxText);
            linesKey = key;
        }

        // Size pass — everything caps to maxText.
        String head = title.toUpperCase(Locale.ROOT);
        float width = c.width(head, HEADING, cap);
        for (String l : lines) {
            width = Math.max(width, c.width(l, BODY, cap));
        }

        float labelW = 0, valueW = 0;
        for (String[] r : rows) {
            labelW = Math.max(labelW, c.width(r[0] + ":", BODY, cap));
            valueW = Math.max(valueW, c.width(r[1].toUpperCase(Locale.ROOT), VALUE, cap));
        }
        width = Math.max(width, labelW + 8 * p + valueW);
        if (!footer.isEmpty()) {
            width = Math.max(width, c.width(footer, BODY, cap));
        }
        width = Math.min(width, maxText);

        int w = Math.round(width) + pad * 2;
        int h = pad + Math.round(line)                      // heading
                + Math.round(lines.size() * line);          // body paragraph
        if (!rows.isEmpty()) {
            h += Math.round(line * 0.6f) + Math.round(rows.size() * line);
        }
        if (!footer.isEmpty()) {
            h += Math.round(line * 1.1f);
        }
        h += pad - Math.round(line - c.capHeight(BODY, cap)); // text inset below the last glyph

        // Place it at the cursor, flipped/clamped so it stays on screen.
        int x = mx + 12 * p;
        int y = my + 10 * p;
        if (x + w > screenW - 4) x = mx - w - 8 * p;
        if (y + h > screenH - 4) y = screenH - 4 - h;
        x = Math.max(4, x);
        y = Math.max(4, y);

        float old = c.alpha;
        c.alpha = old * fade;
        c.push();
        c.translate(0, Math.round((1f - fade) * 4f * p)); // rises as it appears

        // Opaque backing + a hard shadow.
        c.rect(x + 2 * p, y + 2 * p, w, h, 0x50000000);
        c.rect(x, y, w, h, 0xF0061820);
        DungeonsDraw.panel(c, x, y, w, h, p);

        int tx = x + pad;
        float ty = y + pad;
        c.text(c.trim(head, HEADING, cap, w - pad * 2), HEADING, cap, tx, ty, PANEL_TITLE);
        ty += line;

        for (String l : lines) {
            c.text(l, BODY, cap, tx, ty, PANEL_TEXT);
            ty += line;
        }

        if (!rows.isEmpty()) {
            DungeonsDraw.divider(c, tx, x + w - pad, Math.round(ty - line * 0.25f), p);
            ty += line * 0.6f;
            for (int i = 0; i < rows.size(); i++) {
                String[] r = rows.get(i);
                c.text(r[0] + ":", BODY, cap, tx, ty, LABEL_DIM);
                // The value uses its own face, shifted onto the label's baseline.
                String v = c.trim(r[1].toUpperCase(Locale.ROOT), VALUE, cap,
                        w - pad * 2 - labelW - 8 * p);
                c.text(v, VALUE, cap, tx + labelW + 8 * p,
                        ty + c.baselineShift(BODY, VALUE, cap), rowColors.get(i));
                ty += line;
            }
        }

        if (!footer.isEmpty()) {
            ty += line * 0.1f;
            c.text(c.trim(footer, BODY, cap, w - pad * 2), BODY, cap, tx, ty, MUTED);
        }

        c.pop();
        c.alpha = old;
    }
}
