package com.ixrolio.dungeonconfig.client.screen;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.Appearance;
import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.api.KeyCombo;
import com.ixrolio.dungeonconfig.api.RestartType;
import com.ixrolio.dungeonconfig.client.ExternalConfigs;
import com.ixrolio.dungeonconfig.client.ui.DungeonsAnim;
import com.ixrolio.dungeonconfig.client.ui.DungeonsBackground;
import com.ixrolio.dungeonconfig.client.ui.DungeonsCanvas;
import com.ixrolio.dungeonconfig.client.ui.DungeonsDraw;
import com.ixrolio.dungeonconfig.client.ui.DungeonsFfmpeg;
import com.ixrolio.dungeonconfig.client.ui.DungeonsFfmpegInstaller;
import com.ixrolio.dungeonconfig.client.ui.DungeonsFont;
import com.ixrolio.dungeonconfig.client.ui.DungeonsFonts;
import com.ixrolio.dungeonconfig.client.ui.DungeonsMusic;
import com.ixrolio.dungeonconfig.client.ui.DungeonsTextField;
import com.ixrolio.dungeonconfig.client.ui.DungeonsTheme;
import com.ixrolio.dungeonconfig.client.ui.DungeonsTooltip;
import com.ixrolio.dungeonconfig.client.ui.DungeonsUi;
import com.ixrolio.dungeonconfig.client.ui.DungeonsUiState;
import com.ixrolio.dungeonconfig.client.ui.ModIcons;
import com.ixrolio.dungeonconfig.network.ConfigSync;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The Dungeons-style settings screen: categories as uppercase tabs with a sliding underline, rows
 * with animated toggles, sliders, drop-downs and text boxes, a detail column, a footer with key
 * prompts, all drawn over the animated menu backdrop with its music. Everything is laid out in
 * virtual units (the real screen size divided by {@link #scale}).
 *
 * Opened with a config it edits that mod's entries. Opened without one it lists every registered
 * mod config, searchable, each row opening that mod's settings.
 */
public class DungeonConfigScreen extends Screen {

    /** How long the cursor must rest on an entry before its tooltip appears. */
    private static final long TOOLTIP_DELAY_MS = 350;
    private static final long OPEN_MS = 380;
    private static final long TAB_MS = 240;
    private static final long DETAIL_MS = 200;
    private static final long BACKGROUND_FADE_MS = 380L;
    /**
     * Set while handing over to another settings screen: {@link #removed()} then skips the background
     * release and {@link #added()} skips the backdrop fade-in. Consumed once by {@link #added()}.
     */
    private static boolean handoff = false;

    private enum Control { TOGGLE, CHOICES, SLIDER, TEXT, ACTION, NOTE, KEYBIND, COLOR }
    /** One laid-out line of the list: a section heading or an entry row. */
    private record Item(@Nullable String section, @Nullable ConfigEntry<?> entry, int y, int h) {}
    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mx, double my) { return DungeonsUi.inside(mx, my, x, y, w, h); }
    }

    /** A small modal dialog (question + answer buttons) drawn in the screen's own look. */
    private record Dialog(String id, String title, String body, String[] labels, IntConsumer answer) {}
    @Nullable private final Screen parent;
    @Nullable private final DungeonConfig config;

    /** Draw scale, from {@link DungeonsUi#scaleFor}. */
    private float scale = 1.0f;

    /** Shrink factor the last layout applied, for {@link #u(float)} and the geometry hit-tests. */
    private float fit = 1f;

    /**
     * Mods that draw their own settings screen: opening their row calls their opener instead of
     * creating a screen here.
     */
    private final Map<DungeonConfig, Function<Screen, Screen>> openers = new HashMap<>();
    private final List<DungeonConfig> listed = new ArrayList<>();
    /** List mode: a clickable row per mod, mapped to the mod it opens. */
    private final Map<ConfigEntry<?>, DungeonConfig> modRows = new LinkedHashMap<>();
    /** The keybind entry waiting for a key or mouse button, or null. */
    @Nullable private ConfigEntry<?> capturingKey;
    private long seenVisibility = Long.MIN_VALUE;
    private List<String> categories;

    // The background and music the screen currently uses.
    private ScreenMedia.Background background;
    private ScreenMedia.Music music;
    private final DungeonsAnim.Timer backgroundTimer = new DungeonsAnim.Timer();
    private String selectedCategory;
    // Dirty tracking: a snapshot of every entry's persisted value, compared on demand.
    private final Map<ConfigEntry<?>, Object> savedValues = new HashMap<>();
    // Live refresh: the config revision seen at the last pass.
    private int seenRevision = Integer.MIN_VALUE;

    // Save confirmation and the in-screen confirm dialog.
    private final DungeonsAnim.Timer savedTimer = new DungeonsAnim.Timer();
    private boolean savedOnce = false;
    /** The last save failed; shown in the footer instead of "Settings saved". */
    private boolean saveFailed = false;
    private boolean confirming = false;
    private final DungeonsAnim.Timer confirmTimer = new DungeonsAnim.Timer();
    private final DungeonsTextField searchField = new DungeonsTextField(64);
    private final DungeonsTextField allEntriesSearchField = new DungeonsTextField(64);

    private final DungeonsTextField editField = new DungeonsTextField(32767);
    @Nullable private ConfigEntry<?> editingEntry;

    @Nullable private ConfigEntry<?> registryOpen = null;

    private final DungeonsAnim.Timer registryTimer = new DungeonsAnim.Timer();

    private int registryHover = -1;

    private int registryScroll = 0;

    private List<String> filteredRegistryIds = List.of();

    private String lastRegistryQuery = "";
    /** Entry to focus once the first layout exists (set by the entry-jump constructor). */
    @Nullable private ConfigEntry<?> targetEntryOnOpen = null;

    private final List<Item> items = new ArrayList<>();
    private int scroll = 0;
    private int contentHeight = 0;

    @Nullable private ConfigEntry<?> selectedEntry;
    @Nullable private ConfigEntry<?> hoveredEntry;
    @Nullable private ConfigEntry<?> lastHovered;
    // Tooltips only appear after the cursor has rested on an entry for a moment; moving resets it.
    private long hoverStart;

    // Interaction state.

    /** A slider currently being dragged. */
    @Nullable private ConfigEntry<?> draggingSlider;
    /** The scrollbar thumb is being dragged. */
    private boolean draggingScrollbar = false;

    /** The selected entry was moved by the keyboard. Mouse hover takes over otherwise. */
    private boolean keyboardFocus = false;
    /** Tab-strip scroll offset, only used when all tabs don't fit the tab area. */
    private int tabScroll = 0;

    // Animations.
    /** Open animation epoch. */
    private final DungeonsAnim.Timer openTimer = new DungeonsAnim.Timer();
    /** Category-switch animation epoch (drives the slide). */
    private final DungeonsAnim.Timer tabTimer = new DungeonsAnim.Timer();
    /** Detail-column crossfade epoch, restarted when the shown entry changes. */
    private final DungeonsAnim.Timer detailTimer = new DungeonsAnim.Timer();

    /** +1 if the current category is to the right of the previous one, -1 if left; the slide direction. */
    private int tabDirection = 1;

    /** Smoothed underline position/width under the tabs. */
    private final DungeonsAnim.Smooth underlineX = new DungeonsAnim.Smooth(16f);
    private final DungeonsAnim.Smooth underlineW = new DungeonsAnim.Smooth(16f);

    /** Smoothed row-list scroll position. */
    private final DungeonsAnim.Smooth scrollAnim = new DungeonsAnim.Smooth(18f);

    /** Smoothed position and opacity of the selection frame. */
    private final DungeonsAnim.Smooth selectY = new DungeonsAnim.Smooth(24f);
    private final DungeonsAnim.Smooth selectAlpha = new DungeonsAnim.Smooth(14f);

    /** Fade-in of the hover tooltip. */
    private final DungeonsAnim.Smooth tooltipAlpha = new DungeonsAnim.Smooth(14f);

    private final Map<ConfigEntry<?>, DungeonsAnim.Smooth> knobs = new HashMap<>();
    private final Map<ConfigEntry<?>, DungeonsAnim.Smooth> sliders = new HashMap<>();

    /** Quick accent flash on a row when its value changes. */
    private final Map<ConfigEntry<?>, DungeonsAnim.Timer> flashes = new HashMap<>();

    /** Recent press of a key-hint chip, by its label, so the chip can flash (~140 ms). */
    private final Map<String, DungeonsAnim.Timer> presses = new HashMap<>();

    /** Entry the detail column last showed, so a change can restart its crossfade. */
    @Nullable private ConfigEntry<?> detailShown;

    private long lastFrame = 0L;
    private float dt = 0f;

    private int vw, vh;

    private boolean showDetail;
    private final int p = 1;

    /** Text size, fixed. */
    private static final float CAP = 8f;
    private long backgroundDueAt = 0;
    // The open drop-down of a choice entry.
    @Nullable private ConfigEntry<?> choiceOpen = null;
    private int choiceHover = -1;
    private final DungeonsAnim.Timer choiceTimer = new DungeonsAnim.Timer();
    private static final float TITLE_CAP = 8f;
    private int marginX;
    private int tabH, footH;
    private int listX, listW, detailX, detailW;
    private int bodyTop, bodyBottom;
    /** Y of the row-list search box. */
    private int searchY;
    /** Y of the all-options search box (list mode only; -1000 hides it offscreen). */
    private int entrySearchY;
    private int searchH;
    private int headerY, contentY, contentH;
    private int rowW, rowH, rowGap, scrollW, rowPad;
    private int boxX, boxW;
    private int sliderX, sliderW, valueW;
    /** Per-tab label widths, measured only when the fonts change. */
    private int[] tabWidths = new int[0];
    private int titleWidth;
    @Nullable private Object tabKey;

    /** The confirm dialog's box/button geometry for the current screen size and dialog. */
    @Nullable private ConfirmLayout confirmCache;
    @Nullable private Object confirmCacheKey;

    /** The tooltip object for the entry being shown, built only when it actually appears. */
    @Nullable private ConfigEntry<?> tooltipEntry;
    @Nullable private DungeonsTooltip tooltipCache;
    private final Map<String, List<String>> wrapCache = new HashMap<>();

    // Modifier bits of the click and key event now being handled, recorded into captured key combos.
    private int clickModifiers;

    private int keyModifiers;

    // Dialogs.

    /** The open modal dialog, or null. */
    @Nullable private Dialog dialog;

    /** Opens the screen on a configured mod. */
    public DungeonConfigScreen(@Nullable Screen parent, DungeonConfig config) {
        this(parent, config, true);
    }

    /** Opens a mod's screen already focused and scrolled to {@code target}; null config = list mode. */
    public DungeonConfigScreen(@Nullable Screen parent, @Nullable DungeonConfig config,
                               @Nullable ConfigEntry<?> target) {
        this(parent, config, false);
        targetEntryOnOpen = target;
        if (target != null) {
            selectedCategory = target.getCategory();
            selectedEntry = target;
        }
    }

    /** Opens the mod list. */
    public static DungeonConfigScreen list(@Nullable Screen parent) {
        return new DungeonConfigListScreen(parent);
    }

    /** The mod list, for {@link DungeonConfigListScreen}. */
    DungeonConfigScreen(@Nullable Screen parent) {
        this(parent, null, false);
    }

    private DungeonConfigScreen(@Nullable Screen parent, @Nullable DungeonConfig config, boolean ignored) {
        super(Component.literal(titleFor(config)));
        this.parent = parent;
        this.config = config;
        if (config != null) {
            config.reload(); // pick up external file edits before showing anything
            categories = visibleCategories();
        } else {
            categories = List.of();
            // Registered mods first, then those another provider knows about; sorted together.
            // Mods with an opener open their own screen on click.
            List<DungeonConfig> mods = new ArrayList<>(DungeonConfigs.forList());
            for (ExternalConfigs.Entry external : ExternalConfigs.collect()) {
                mods.add(external.config());
                if (external.opener() != null) {
                    openers.put(external.config(), external.opener());
                }
            }
            mods.sort((a, b) -> a.displayName().compareToIgnoreCase(b.displayName()));
            listed.addAll(mods);

            for (DungeonConfig mod : mods) {
                // A lightweight clickable row that opens the mod.
                modRows.put(new ConfigEntry<>(mod.modId(), mod.description(), "", "", String.class), mod);
            }
        }
        selectedCategory = categories.isEmpty() ? "" : categories.get(0);
        background = ScreenMedia.background(media());
        music = ScreenMedia.music(media());
        snapshot();
    }

    private static String titleFor(@Nullable DungeonConfig config) {
        if (config == null) {
            return t("dungeonconfig.screen.list_title", "Dungeon Configs");
        }
        // Per-mod title override; otherwise the generic "<mod> Settings".
        String key = config.modId() + ".config.title";
        return Language.getInstance().has(key)
                ? I18n.get(key)
                : t("dungeonconfig.screen.mod_title", "%s Settings", config.displayName());
    }

    /**
     * The config the background and music are read from: the edited mod's own, or Dungeon Config's
     * in list mode and for external configs.
     */
    private DungeonConfig media() {
        return config != null && !config.isExternal() ? config : ScreenMedia.own();
    }

    /**
     * The category tabs worth showing: those that still have an entry visible now.
     */
    private List<String> visibleCategories() {
        LinkedHashSet<String> shown = new LinkedHashSet<>();
        for (ConfigEntry<?> entry : config.entries()) {
            if (entry.isVisible()) {
                shown.add(entry.getCategory());
            }
        }
        // Everything hidden at once: keep the declared categories rather than an empty tab bar.
        return shown.isEmpty() ? config.categories() : new ArrayList<>(shown);
    }

    /** Whether the screen lists mods instead of editing one. */
    private boolean listMode() { return config == null; }

    /** The entries feeding the rendered list (mod rows in list mode, the mod's own otherwise). */
    private List<ConfigEntry<?>> entries() {
        return config != null ? new ArrayList<>(config.entries()) : new ArrayList<>(modRows.keySet());
    }

    @Override
    public void added() {
        super.added();
        // Replay the open animation on every (re)entry.
        lastFrame = 0L;
        // A hand-over keeps the backdrop that is already faded in.
        if (!handoff) {
            backgroundTimer.start();
        }
        handoff = false;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
        ScreenMedia.setupShared();
        ScreenMedia.configureFonts(media());
        stopEditing(true);
        choiceOpen = null;
        capturingKey = null;
        closeRegistry();
        tabKey = null;
        confirmCacheKey = null;
        tooltipCache = null;
        wrapCache.clear();
        // Re-read external configs from disk when re-entering their screen.
        if (config != null && config.isExternal()) {
            config.reload();
        }
        // A mod's screen uses its own colors; everything else uses the default palette.
        if (config != null && !config.isExternal()) {
            loadColors();
        } else {
            DungeonsTheme.resetToDefaults();
        }
        layout();
        rebuildItems();
        if (targetEntryOnOpen != null) {
            ConfigEntry<?> target = targetEntryOnOpen;
            targetEntryOnOpen = null;
            for (Item item : items) {
                if (item.entry() == target) {
                    // Park the selection a third down the list; snap the smoothing so nothing glides in.
                    selectedEntry = target;
                    scroll = Math.max(0, item.y() - contentH / 3);
                    clampScroll();
                    scrollAnim.snap(scroll);
                    selectY.snap(item.y() - scroll);
                    break;
                }
            }
        } else {
            scrollAnim.snap(scroll);
            selectY.reset();
        }
        underlineX.reset();
        underlineW.reset();
        ScreenMedia.tidyDownloads();
        requestBackground();
        startMusic();
        maybeOfferFfmpeg();
        // Once the default media is prepared, re-apply it if this screen is still open.
        ScreenMedia.prepareDefaults(media()).thenRun(() -> minecraft.execute(() -> {
            if (minecraft.gui.screen() == this) mediaChanged();
        }));
    }

    /**
     * Loads this mod's colors now and again once the callback reports that loading finished, as long
     * as this screen is still open.
     */
    private void loadColors() {
        DungeonsTheme.loadColors(config.modId(), config.directory(), config.defaultColors(),
                () -> minecraft.execute(() -> {
                    if (minecraft.gui.screen() != this) return;
                    DungeonsTheme.loadColors(config.modId(), config.directory(), config.defaultColors(), null);
                    tooltipCache = null; // cached tooltips may hold the old colors
                }));
    }

    /** Re-applies the background and music after the media changed. */
    private void mediaChanged() {
        requestBackground();
        music = ScreenMedia.music(media());
    }

    /** Requests the configured background now and cancels a deferred request. */
    private void requestBackground() {
        backgroundDueAt = 0L;
        background = ScreenMedia.background(media());
        DungeonsBackground.request("dungeonconfig", background.folders(), background.spec(),
                background.blur(), background.fps());
    }

    /** Opens the configured menu music. */
    private void startMusic() {
        music = ScreenMedia.music(media());
        DungeonsMusic.open(music.folders(), stateFile(), music.spec(), music.volume());
    }

    /** Where the music remembers its state: always in Dungeon Config's own directory. */
    private static Path stateFile() {
        return ScreenMedia.own().directory().resolve("menu_state.json");
    }

    // Geometry.

    /** Scales a size in virtual UI units by the screen-fit factor {@link #fit}, never below 1. */
    private int u(float units) { return Math.max(1, Math.round(units * fit)); }

    /** The current search-box query: trimmed and lowercased. */
    private String search() {
        return searchField.value().trim().toLowerCase(Locale.ROOT);
    }

    /** The value-box height: nearly the row height. */
    private int valueBoxH() {
        return rowH - Math.max(6, u(8));
    }

    /** The value-box top edge for a row at {@code rowY}. */
    private int valueBoxY(int rowY) {
        return rowY + rowH / 2 - valueBoxH() / 2;
    }

    /** One registry popup row's height. */
    private int registryItemH() {
        return Math.max(Math.round(CAP) + 8, u(18));
    }

    /** The search text's x - after the magnifier glyph. */
    private int searchTextX() {
        return listX + u(10) + DungeonsDraw.magnifierWidth(p) + u(8);
    }

    /** The all-options search query: trimmed and lowercased. */
    private String allEntriesSearch() {
        return allEntriesSearchField.value().trim().toLowerCase(Locale.ROOT);
    }

    private void layout() {
        scale = DungeonsUi.scaleFor(width, height);
        // Virtual units: the real size divided by the draw scale.
        vw = Math.round(width / scale);
        vh = Math.round(height / scale);
        fit = DungeonsUi.fit(vw, vh, 0.6f);
        int text = Math.round(CAP);
        marginX = Math.max(10, Math.round(vw * 0.042f));
        tabH = Math.max(text * 2 + 14, u(40));
        footH = Math.max(text * 2 + 16, u(38));
        bodyTop = tabH + Math.max(8, u(16));
        bodyBottom = vh - footH - Math.max(4, u(8));
        // Below this width the detail column hides and the list runs full width.
        showDetail = vw >= 620;
        int usable = vw - marginX * 2;
        int gap = Math.max(12, Math.round(vw * 0.030f));
        listX = marginX;
        listW = showDetail ? Math.round(usable * 0.665f) : usable;
        detailX = listX + listW + gap;
        detailW = vw - marginX - detailX;
        searchY = bodyTop;
        searchH = Math.max(text + 12, u(22));
        if (listMode()) {
            entrySearchY = searchY + searchH + Math.max(4, u(6));
            headerY = entrySearchY + searchH + Math.max(8, u(12));
        } else {
            entrySearchY = -1000;
            headerY = searchY + searchH + Math.max(10, u(16));
        }
        contentY = headerY + text + Math.max(6, u(10));
        contentH = Math.max(20, bodyBottom - contentY);
        scrollW = 2;
        rowW = listW - scrollW - Math.max(4, u(8));
        rowH = Math.max(text + 16, u(29));
        rowGap = Math.max(1, u(3));
        rowPad = Math.max(8, u(14));
        boxX = listX + Math.round(rowW * 0.5f);
        boxW = listX + rowW - Math.max(6, u(10)) - boxX;
        // The slider value column fits typical numbers and every slider's actual bounds and values.
        DungeonsCanvas m = measure();
        float widest = Math.max(m.width("100.0X", DungeonsFonts.Role.VALUE, CAP),
                Math.max(m.width("100000", DungeonsFonts.Role.VALUE, CAP),
                        m.width("1440 M", DungeonsFonts.Role.VALUE, CAP)));
        if (config != null) for (ConfigEntry<?> e : config.entries()) {
            if (control(e) != Control.SLIDER) continue;
            for (Object v : new Object[] { e.getMinValue(), e.getMaxValue(), e.getDefaultValue(), e.getLocalValue() }) {
                if (v != null) widest = Math.max(widest, m.width(formatValue(e, v).toUpperCase(Locale.ROOT), DungeonsFonts.Role.VALUE, CAP));
            }
        }
        // The numbers take at most 45 % of the value box; the slider takes the rest.
        valueW = Math.round(Math.min(widest, boxW * 0.45f)) + 2;
        sliderX = boxX + valueW + Math.max(8, u(12));
        sliderW = Math.max(30, listX + rowW - rowPad - sliderX);
    }

    /** Lays a section heading into the item list; returns the next y. */
    private int addHeading(String name, int y) {
        int h = Math.round(CAP) + Math.max(10, u(14));
        if (y > 0) y += Math.max(4, u(6)); // breathing room only between groups, not before the first
        items.add(new Item(name, null, y, h));
        return y + h;
    }

    /** Lays one option row into the item list; returns the next y. */
    private int addRow(ConfigEntry<?> entry, int y) {
        items.add(new Item(null, entry, y, rowH));
        return y + rowH + rowGap;
    }

    /**
     * Rebuilds the visible rows: the selected tab's entries with a heading above each section, or,
     * with a search query, the matches across all tabs grouped under their tab names. In list mode
     * the mod rows, or with an all-options query the matching options of every mod.
     */
    private void rebuildItems() {
        items.clear();
        int y = 0;
        String search = search();
        if (listMode()) {
            String entrySearch = allEntriesSearch();
            if (!entrySearch.isEmpty()) {
                // All-options search: every mod's matching entries under the mod's name.
                for (var mod : listed) {
                    boolean head = false;
                    for (ConfigEntry<?> e : mod.entries()) {
                        if (!e.isVisible() || !matchesEntry(e, entrySearch)) continue;
                        if (!head) {
                            y = addHeading(mod.displayName().toUpperCase(Locale.ROOT), y);
                            head = true;
                        }
                        y = addRow(e, y);
                    }
                }
            } else for (ConfigEntry<?> entry : entries()) {
                if (!search.isEmpty() && !matches(entry, search)) continue;
                y = addRow(entry, y);
            }
        } else if (search.isEmpty()) {
            String section = null;
            for (ConfigEntry<?> entry : entries()) {
                if (!entry.getCategory().equals(selectedCategory) || !entry.isVisible()) continue;
                String s = entry.getSection();
                if (s != null && !s.equals(section)) y = addHeading(sectionName(s), y);
                section = s;
                y = addRow(entry, y);
            }
        } else {
            for (String category : categories) {
                boolean head = false;
                for (ConfigEntry<?> entry : entries()) {
                    if (!entry.getCategory().equals(category) || !entry.isVisible()) continue;
                    if (!matches(entry, search)) continue;
                    if (!head) {
                        y = addHeading(tabLabel(category), y);
                        head = true;
                    }
                    y = addRow(entry, y);
                }
            }
        }
        contentHeight = y == 0 ? 0 : y - rowGap + Math.max(2, u(4));
        if (selectedEntry != null && items.stream().noneMatch(i -> i.entry() == selectedEntry)) {
            selectedEntry = null;
        }
        clampScroll();
    }

    /** Whether an entry matches the all-options query: its name, texts, category or section. */
    private boolean matchesEntry(ConfigEntry<?> entry, String search) {
        return contains(entry.getName(), search) || matches(entry, search) || contains(entry.getCategory(), search) || contains(entry.getSection(), search);
    }

    /** Whether an entry matches the query: its shown name or its shown description. */
    private boolean matches(ConfigEntry<?> entry, String search) {
        return contains(optionName(entry), search) || contains(optionDescription(entry), search);
    }

    /** Case-insensitive contains against an already-lowercased needle; null-safe. */
    private static boolean contains(@Nullable String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - contentH);
    }

    private void clampScroll() {
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    // Drawing.

    private void draw(DungeonsCanvas c, int mx, int my) {
        refreshEntries();
        // While the confirm dialog is up, nothing behind it reads as hovered; the dialog keeps the
        // real coordinates.
        int realX = mx, realY = my;
        if (confirming) mx = my = -10000;
        long now = DungeonsAnim.millis();
        DungeonsFont.collect();
        if (lastFrame == 0L) openTimer.start();
        dt = lastFrame == 0L ? 0f : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        float sec = (now % 10_000_000L) / 1000f;
        float viewOpen = DungeonsAnim.easeOut(openTimer.progress(OPEN_MS)); // open animation progress

        hoveredEntry = null;
        // A deferred background request is due.
        if (backgroundDueAt != 0 && now >= backgroundDueAt) requestBackground();
        watchInstaller();
        DungeonsMusic.update(music.folders(), music.spec(), music.volume());
        c.alpha = DungeonsAnim.easeInOut(backgroundTimer.progress(BACKGROUND_FADE_MS));

        // Backdrop, animated block field, then fireflies.
        if (!DungeonsBackground.ready()) DungeonsDraw.backdrop(c, vw, vh);
        DungeonsBackground.draw(c, vw, vh, background.dim() / 100f, sec);
        DungeonsDraw.blocks(c, vw, vh, Math.max(16, u(28)), sec);
        // A mod can opt out of the fireflies.
        if (config == null || config.fireflies()) {
            DungeonsDraw.streaks(c, vw, vh, sec, 26);
            DungeonsDraw.motes(c, vw, vh, sec, 34);
        }

        c.alpha = viewOpen;
        c.push();
        c.translate(Math.round(-(1f - viewOpen) * u(18)), 0);
        drawList(c, mx, my);
        c.pop();

        if (showDetail) {
            c.push();
            c.translate(Math.round((1f - viewOpen) * u(18)), 0);
            drawDetail(c);
            c.pop();
        }
        c.alpha = 1f;
        c.push();
        c.translate(0, Math.round(-(1f - viewOpen) * tabH));
        drawTabs(c, mx, my);
        c.pop();
        c.push();
        c.translate(0, Math.round((1f - viewOpen) * footH));
        drawFooter(c, mx, my);
        c.pop();

        if (hoveredEntry != lastHovered) {
            lastHovered = hoveredEntry;
            hoverStart = now;
        }
        // Popups drawn over everything else: choice list, registry dropdown.
        if (choiceOpen != null) {
            c.beginOverlay();
            drawChoices(c, mx, my);
            c.endOverlay();
        }
        if (registryOpen != null) {
            c.beginOverlay();
            drawRegistryPopup(c, mx, my);
            c.endOverlay();
        }
        // Without the detail column, the hovered entry gets a tooltip once the cursor has rested there.
        boolean tip = !showDetail && choiceOpen == null && registryOpen == null && hoveredEntry != null && draggingSlider == null
                && now - hoverStart >= TOOLTIP_DELAY_MS;
        tooltipAlpha.set(tip ? 1f : 0f);
        tooltipAlpha.update(dt);
        if (tip && tooltipAlpha.value > 0.01f) {
            c.beginOverlay();
            tooltipFor(hoveredEntry).draw(c, mx, my, vw, vh, CAP, p, tooltipAlpha.value);
            c.endOverlay();
        }
        // The confirm dialog floats above everything, behind a fading scrim.
        if (confirming) {
            c.beginOverlay();
            drawConfirm(c, realX, realY);
            c.endOverlay();
        }
    }

    /** The confirm dialog's box and button rects in virtual coordinates. */
    private record ConfirmLayout(Rect box, Rect[] buttons) {}

    /** Shows a modal dialog. */
    private void showDialog(Dialog d) {
        dialog = d;
        confirming = true;
        confirmTimer.start();
        confirmCacheKey = null; // a different message re-wraps on the next draw
        searchField.blur();
    }

    /**
     * The unsaved-changes question: save and leave, discard and leave, or keep editing.
     */
    private Dialog unsavedDialog() {
        return new Dialog("unsaved",
                t("dungeonconfig.screen.confirm.title", "Unsaved Changes"),
                t("dungeonconfig.screen.confirm.body", "Some settings have changed since you last saved. What would you like to do?"),
                new String[] {
                    t("dungeonconfig.screen.confirm.save", "Save and Exit"),
                    t("dungeonconfig.screen.confirm.discard", "Discard"),
                    t("dungeonconfig.screen.confirm.keep", "Keep Editing")
                },
                choice -> {
                    if (choice == 0) {
                        save(this::leave);
                    } else if (choice == 1) {
                        // Put the saved values back before leaving.
                        for (var saved : savedValues.entrySet()) {
                            restore(saved.getKey(), saved.getValue());
                        }
                        requestBackground();
                        leave();
                    }
                });
    }

    /**
     * The notice that saved settings only apply after a restart; {@code then} runs once it is
     * acknowledged.
     */
    private Dialog restartDialog(RestartType needed, Runnable then) {
        String body = needed == RestartType.GAME
                ? t("dungeonconfig.screen.restart.game", "Some of the settings you saved only take effect after you restart the game.")
                : t("dungeonconfig.screen.restart.world", "Some of the settings you saved only take effect after you leave and rejoin the world.");
        return new Dialog("restart_" + needed, t("dungeonconfig.screen.restart.title", "Restart Needed"), body,
                new String[] { t("dungeonconfig.screen.restart.ok", "Understood") },
                choice -> then.run());
    }

    // Current dialog accessors.
    private int buttonCount() { return dialog == null ? 0 : dialog.labels().length; }
    private String confirmLabel(int which) { return dialog == null ? "" : dialog.labels()[which]; }
    private String confirmKey(int which) {
        if (buttonCount() == 1) return keyEnter();
        // 2 answers: ENTER and ESC.
        if (buttonCount() == 2) return which == 0 ? keyEnter() : keyEsc();
        // 3 answers: ENTER = first, BACKSPACE = second, ESC = last.
        return switch (which) {
            case 0 -> keyEnter();
            case 1 -> t("dungeonconfig.screen.key.backspace", "Backspace").toUpperCase(Locale.ROOT);
            default -> keyEsc();
        };
    }
    private String confirmBody() { return dialog == null ? "" : dialog.body(); }

    /** Cached word wrap: measured once per text, font and width, not every frame. */
    private List<String> wrapped(DungeonsCanvas c, String text, DungeonsFonts.Role role, float width) {
        String key = c.measureKey(role, CAP) + "|" + role + "|" + width + "|" + text;
        List<String> lines = wrapCache.get(key);
        if (lines == null) {
            if (wrapCache.size() > 128) wrapCache.clear();
            lines = c.wrap(text, role, CAP, width);
            wrapCache.put(key, lines);
        }
        return lines;
    }

    /** The dialog rects, recomputed only when the fonts, the size or the dialog change. */
    private ConfirmLayout confirmLayout(DungeonsCanvas c) {
        Object key = c.measureKey(DungeonsFonts.Role.BODY, CAP) + "|" + c.measureKey(DungeonsFonts.Role.VALUE, CAP) + "|" + vw + "x" + vh + "|" + fit + "|" + (dialog == null ? "" : dialog.id());
        if (confirmCache == null || !key.equals(confirmCacheKey)) {
            confirmCache = computeConfirmLayout(c);
            confirmCacheKey = key;
        }
        return confirmCache;
    }

    /** Builds the confirm dialog rects (see {@link #confirmLayout}). */
    private ConfirmLayout computeConfirmLayout(DungeonsCanvas c) {
        int pad = u(18), gap = u(10), bh = DungeonsDraw.chipHeight(c, CAP) + u(12);
        int n = buttonCount();
        int[] bw = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            bw[i] = DungeonsDraw.promptWidth(c, confirmLabel(i), confirmKey(i), CAP, p) + u(20); // label + key + horizontal padding
            total += bw[i];
        }
        total += gap * Math.max(0, n - 1);
        int w = Math.min(vw - u(20), Math.max(total + pad * 2, u(320)));
        boolean stack = total + pad * 2 > w;
        float line = c.capHeight(DungeonsFonts.Role.BODY, CAP) * 2.15f;
        int frame = 6 + u(10);
        List<String> lines = wrapped(c, confirmBody(), DungeonsFonts.Role.BODY, w - frame * 2);
        int textH = Math.round(c.capHeight(DungeonsFonts.Role.BODY, CAP) * 2.4f + lines.size() * line);
        int buttonsH = stack ? (bh * n + gap * Math.max(0, n - 1)) : bh; // stacked when the buttons won't fit side by side
        int h = frame * 2 + u(8) + textH + u(6) + buttonsH;
        int x = (vw - w) / 2, y = (vh - h) / 2;
        int by = y + h - frame - buttonsH;
        Rect[] r = new Rect[n];
        int bx = x + (w - total) / 2;
        for (int i = 0; i < n; i++) {
            if (stack) r[i] = new Rect(x + frame, by + i * (bh + gap), w - frame * 2, bh);
            else { r[i] = new Rect(bx, by, bw[i], bh); bx += bw[i] + gap; }
        }
        return new ConfirmLayout(new Rect(x, y, w, h), r);
    }

    private void drawConfirm(DungeonsCanvas c, int mx, int my) {
        float in = DungeonsAnim.easeOut(confirmTimer.progress(220L));
        // Scrim: the rest of the screen dimmed.
        c.rect(0, 0, vw, vh, DungeonsTheme.withAlpha(0xC0020A10, in));
        float pa = c.alpha;
        c.alpha = pa * in;
        c.push();
        c.translate(0, Math.round((1f - in) * u(10)));
        ConfirmLayout layout = confirmLayout(c);
        Rect b = layout.box();
        c.rect(b.x(), b.y(), b.w(), b.h(), 0xF0061820);
        int inset = DungeonsDraw.panel(c, b.x(), b.y(), b.w(), b.h(), p);
        int tx = b.x() + inset + u(10);
        float ty = b.y() + inset + u(8);
        c.text((dialog == null ? "" : dialog.title()).toUpperCase(Locale.ROOT), DungeonsFonts.Role.HEADING, CAP, tx, ty, DungeonsTheme.PANEL_TITLE);
        ty += c.capHeight(DungeonsFonts.Role.BODY, CAP) * 2.4f;
        for (String line : wrapped(c, confirmBody(), DungeonsFonts.Role.BODY, b.w() - (inset + u(10)) * 2)) {
            c.text(line, DungeonsFonts.Role.BODY, CAP, tx, ty, DungeonsTheme.PANEL_TEXT);
            ty += c.capHeight(DungeonsFonts.Role.BODY, CAP) * 2.15f;
        }
        // Answer buttons; the first one is highlighted.
        Rect[] r = layout.buttons();
        for (int i = 0; i < r.length; i++) {
            Rect bt = r[i];
            boolean hot = bt.contains(mx, my);
            DungeonsDraw.valueBox(c, bt.x(), bt.y(), bt.w(), bt.h(), p, hot, i == 0);
            int pw = DungeonsDraw.promptWidth(c, confirmLabel(i), confirmKey(i), CAP, p);
            DungeonsDraw.prompt(c, confirmLabel(i), confirmKey(i), bt.x() + (bt.w() - pw) / 2, bt.y() + bt.h() / 2, CAP, p, hot, 0f);
        }
        c.pop();
        c.alpha = pa;
    }

    /** Closes the dialog and runs its answer. */
    private void answerConfirm(int choice) {
        DungeonsUi.click();
        confirming = false;
        Dialog d = dialog;
        dialog = null;
        if (d != null) d.answer().accept(choice);
    }

    /** At most once per game session: the FFmpeg offer must not nag on every open. */
    private static boolean ffmpegAsked = false;
    /** The installer state the screen last reacted to. */
    @Nullable private DungeonsFfmpegInstaller.State installerSeen = null;
    private final DungeonsAnim.Timer installerTimer = new DungeonsAnim.Timer();

    /**
     * Offers the FFmpeg download when the configured media needs it, FFmpeg is missing and a build
     * for this system exists. "Don't Ask Again" is remembered; "Not Now" asks again next game session.
     */
    private void maybeOfferFfmpeg() {
        if (ffmpegAsked || confirming) return;
        var installerState = DungeonsFfmpegInstaller.state();
        if (installerState == DungeonsFfmpegInstaller.State.DOWNLOADING
                || installerState == DungeonsFfmpegInstaller.State.INSTALLING) return; // already installing
        var build = DungeonsFfmpegInstaller.forThisSystem();
        if (build == null || DungeonsUiState.get("ffmpegNeverAsk", false)) return;
        if (!ScreenMedia.needsFfmpeg(media()) || DungeonsFfmpeg.available()) return;
        ffmpegAsked = true;
        String body = t("dungeonconfig.screen.ffmpeg.body1", "Your menu background or music needs FFmpeg, a free program that plays videos and most audio formats. Dungeon Config can download it into config/dungeonconfig/bin for you, where every mod's settings menu can use it.")
                + "\n\n" + t("dungeonconfig.screen.ffmpeg.from", "Download from: %s", build.url())
                + "\n" + t("dungeonconfig.screen.ffmpeg.provider", "Build provided by %s, about %s MB.", build.provider(), String.valueOf(build.approxMb()))
                + "\n\n" + t("dungeonconfig.screen.ffmpeg.disclaimer", "FFmpeg is third-party software made by the FFmpeg project and licensed under the GPL. It is not made by Dungeon Config, which only checks the download against the checksum the provider publishes. Only continue if you trust this source. You can also install FFmpeg yourself instead.");
        showDialog(new Dialog("ffmpeg",
                t("dungeonconfig.screen.ffmpeg.title", "Download FFmpeg?"),
                body,
                new String[] {
                    t("dungeonconfig.screen.ffmpeg.download", "Download"),
                    t("dungeonconfig.screen.ffmpeg.never", "Don't Ask Again"),
                    t("dungeonconfig.screen.ffmpeg.later", "Not Now")
                },
                choice -> {
                    if (choice == 0) DungeonsFfmpegInstaller.install(DungeonsFfmpeg.installFolder());
                    else if (choice == 1) DungeonsUiState.set("ffmpegNeverAsk", true);
                }));
    }

    /**
     * Watches the install: a state change restarts the footer status, and a finished install
     * reloads the background and retries the music.
     */
    private void watchInstaller() {
        var now = DungeonsFfmpegInstaller.state();
        if (now == installerSeen) return;
        boolean first = installerSeen == null;
        installerSeen = now;
        if (first) return; // the starting state, nothing to react to
        installerTimer.start();
        if (now == DungeonsFfmpegInstaller.State.DONE) {
            DungeonsBackground.release();
            requestBackground();
            DungeonsMusic.retry();
        }
    }

    /** Writes a saved value back into an entry, so leaving with "Discard" restores it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restore(ConfigEntry<?> entry, Object value) {
        ((ConfigEntry) entry).revertTo(value);
    }

    // Types and controls.

    private static Control control(ConfigEntry<?> entry) {
        if (entry.isNote()) return Control.NOTE;
        if (entry.isAction()) return Control.ACTION;
        if (entry.isKeybind()) return Control.KEYBIND;
        if (entry.isColor()) return Control.COLOR;
        if (entry.getType() == Boolean.class) return Control.TOGGLE;
        if (entry.hasChoices() && !entry.isList()) return Control.CHOICES;
        if (entry.isNumber() && entry.hasRange()) return Control.SLIDER;
        // Anything else, including numbers without a range, is edited as text.
        return Control.TEXT;
    }

    private void leave() {
        // Going back to another settings screen keeps the backdrop running.
        if (parent instanceof DungeonConfigScreen) handoff = true;
        minecraft.gui.setScreen(parent);
    }

    /**
     * Opens another mod's settings: its registered opener when it has one (parented to this
     * screen), the built-in screen otherwise.
     */
    private void openMod(DungeonConfig mod) {
        Function<Screen, Screen> opener = openers.get(mod);
        if (opener != null) {
            Screen own = null;
            try {
                own = opener.apply(this);
            } catch (Throwable t) {
                // A failing opener is the other mod's code: log it and stay here.
                DungeonConfigMod.LOGGER.error(
                        "[DungeonConfig] Couldn't open the settings of {}", mod.displayName(), t);
            }
            if (own != null) minecraft.gui.setScreen(own);
            return;
        }
        handoff = true; // the backdrop carries over into the mod's screen
        minecraft.gui.setScreen(new DungeonConfigScreen(this, mod));
    }

    /** Opens a mod's screen focused on one of its entries. */
    private void openModEntry(DungeonConfig mod, ConfigEntry<?> entry) {
        handoff = true; // the backdrop carries over into the mod's screen
        minecraft.gui.setScreen(new DungeonConfigScreen(this, mod, entry));
    }

    /** The tooltip for an entry, built once per hovered row and reused every frame after that. */
    private DungeonsTooltip tooltipFor(ConfigEntry<?> entry) {
        if (entry != tooltipEntry || tooltipCache == null) {
            tooltipEntry = entry;
            tooltipCache = buildTooltip(entry);
        }
        return tooltipCache;
    }

    private DungeonsTooltip buildTooltip(ConfigEntry<?> entry) {
        // A mod row previews the mod: its name, description and version.
        DungeonConfig mod = modRows.get(entry);
        if (mod != null) {
            DungeonsTooltip tip = new DungeonsTooltip(mod.displayName())
                    .body(modDescription(mod));
            if (!mod.version().isEmpty()) {
                tip.row(t("dungeonconfig.screen.version", "Version"), mod.version(), DungeonsTheme.VALUE);
            }
            return tip.footer(t("dungeonconfig.screen.open_hint", "Click to open its settings"));
        }
        DungeonsTooltip tip = new DungeonsTooltip(optionName(entry))
                .body(optionDescription(entry));
        String lockReason = lockedText(entry);
        if (!entry.isStored()) {
            // Entries without a stored value only add why they are unavailable.
            if (lockReason != null) tip.body(optionDescription(entry) + "\n" + lockReason);
            return tip;
        }
        // Numeric range or the allowed choices.
        String range = range(entry);
        if (range != null) tip.row(rangeLabel(entry), range, DungeonsTheme.VALUE);
        tip.row(t("dungeonconfig.screen.detail.default", "Default"), describe(entry, entry.getDefaultValue()), DungeonsTheme.VALUE);
        String restart = restartText(entry);
        String restarting = restart != null && lockReason != null
                ? restart + "\n" + lockReason
                : restart != null ? restart : lockReason;
        if (restarting != null) tip.body(optionDescription(entry) + "\n" + restarting);
        return tip.footer(t("dungeonconfig.screen.detail.reset_hint", "Right-click to reset to default"));
    }

    /**
     * Why an entry cannot be edited right now, or {@code null} when it can be. A disabled entry
     * shows its own reason when it has one; a locked one says it is kept on the server.
     */
    @Nullable
    private static String lockedText(ConfigEntry<?> entry) {
        if (!entry.isEnabled()) {
            String reason = entry.getDisabledReason();
            return reason != null && !reason.isBlank() ? reason
                    : t("dungeonconfig.screen.badge.disabled", "Not available with the current settings.");
        }
        if (entry.isLocked()) {
            return t("dungeonconfig.screen.badge.serverOwned", "Kept on the server. Change it there or with the mod's commands.");
        }
        return null;
    }

    /**
     * What a change means for the running game, as one line, or {@code null} when nothing needs to
     * happen. Once saved, the pending line replaces the needs line.
     */
    @Nullable
    private static String restartText(ConfigEntry<?> entry) {
        RestartType need = entry.getRestartType();
        if (need == RestartType.NONE) return null;
        boolean world = need == RestartType.WORLD;
        if (entry.isRestartPending()) {
            return world
                    ? t("dungeonconfig.screen.restart.pending.world", "Saved. Applies after you rejoin the world.")
                    : t("dungeonconfig.screen.restart.pending.game", "Saved. Applies after you restart the game.");
        }
        return world
                ? t("dungeonconfig.screen.restart.needs.world", "Changes apply after rejoining the world.")
                : t("dungeonconfig.screen.restart.needs.game", "Changes apply after restarting the game.");
    }

    // Small drawing helpers.

    /** Press depth of a key prompt right now: 1 within 140 ms of a press, else 0. */
    private float pressOffset(String label) {
        DungeonsAnim.Timer t = presses.get(label);
        return t != null && t.running(140L) ? 1f : 0f;
    }

    /** Starts the press animation of a key prompt, by label. */
    private void press(String label) {
        presses.computeIfAbsent(label, k -> new DungeonsAnim.Timer()).start();
    }

    private String titleText() { return title.getString().toUpperCase(Locale.ROOT); }

    /** The close button square, top right. */
    private Rect closeButton() {
        int size = DungeonsDraw.closeSize(p);
        return new Rect(vw - marginX - size, (tabH - size) / 2, size, size);
    }

    /** Re-measures the tab labels and the title only when the fonts or the tabs changed. */
    private void measureTabs(DungeonsCanvas c) {
        Object key = c.measureKey(DungeonsFonts.Role.HEADING, CAP) + "|" + c.measureKey(DungeonsFonts.Role.TITLE, CAP) + "|" + categories;
        if (key.equals(tabKey) && tabWidths.length == categories.size()) return;
        tabKey = key;
        tabWidths = new int[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            tabWidths[i] = Math.round(c.width(tabLabel(categories.get(i)), DungeonsFonts.Role.HEADING, CAP));
        }
        titleWidth = Math.round(c.width(titleText(), DungeonsFonts.Role.TITLE, CAP));
    }

    /** The title's x, right-aligned before the close button. */
    private int titleX(DungeonsCanvas c) {
        measureTabs(c);
        return closeButton().x() - u(18) - titleWidth;
    }

    /** The horizontal room the tab strip can use: between the Q/E chips, before the title. */
    private Rect tabArea(DungeonsCanvas c) {
        int advanceW = DungeonsDraw.chipWidth(c, "Q", CAP) + u(12);
        int x0 = marginX + advanceW;
        int x1 = titleX(c) - u(24) - advanceW;
        // When the tabs don't fit beside the title, they take its room (the title is then hidden).
        if (x1 - x0 < tabsWidth(c)) x1 = closeButton().x() - u(16) - advanceW;
        return new Rect(x0, 0, Math.max(10, x1 - x0), tabH);
    }

    /** The natural width of all tab labels, including the gaps between them. */
    private int tabsWidth(DungeonsCanvas c) {
        measureTabs(c);
        int gap = u(26), total = 0;
        for (int w : tabWidths) total += w + gap;
        return Math.max(0, total - gap);
    }

    /** Whether the title fits beside the tab strip. */
    private boolean titleVisible(DungeonsCanvas c) {
        Rect area = tabArea(c);
        return area.x() + area.w() < titleX(c);
    }

    /** A category's tab label, uppercase. */
    private String tabLabel(String category) {
        return categoryName(category).toUpperCase(Locale.ROOT);
    }

    /** Tab hit rects; scrolls the strip when the categories don't all fit. */
    private List<Rect> tabRects(DungeonsCanvas c) {
        Rect area = tabArea(c);
        int gap = u(26);
        int total = 0, selStart = 0, selEnd = 0;
        measureTabs(c);
        int[] widths = tabWidths;
        for (int i = 0; i < categories.size(); i++) {
            int w = widths[i];
            if (categories.get(i).equals(selectedCategory)) {
                selStart = total;
                selEnd = total + w;
            }
            total += w + gap;
        }
        total -= gap;
        int x;
        if (total <= area.w()) {
            tabScroll = 0;
            x = area.x();
        } else {
            // Keep the selected tab inside the visible window.
            if (selStart - gap < tabScroll) tabScroll = selStart - gap;
            if (selEnd + gap > tabScroll + area.w()) tabScroll = selEnd + gap - area.w();
            tabScroll = DungeonsUi.clamp(tabScroll, 0, total - area.w());
            x = area.x() - tabScroll;
        }
        List<Rect> rects = new ArrayList<>(categories.size());
        for (int w : widths) {
            rects.add(new Rect(x - gap / 2, 0, w + gap, tabH));
            x += w + gap;
        }
        return rects;
    }

    // Header tabs + underline.

    private void drawTabs(DungeonsCanvas c, int mx, int my) {
        DungeonsDraw.topBar(c, vw, tabH);

        Rect area = tabArea(c);
        List<Rect> rects = tabRects(c);
        int cy = tabH / 2;
        int gap = u(26);
        boolean filtered = !search().isEmpty();
        // [Q]/[E] chips step through the categories, beside the first and last visible tab.
        if (!categories.isEmpty()) {
            int qw = DungeonsDraw.chipWidth(c, "Q", CAP);
            int firstX = rects.isEmpty() ? area.x() : rects.get(0).x() + gap / 2;
            DungeonsDraw.chip(c, "Q", Math.max(marginX, Math.min(firstX, area.x()) - qw - u(12)), cy, CAP, pressOffset("Q"));
            int lastX = rects.isEmpty() ? area.x() : rects.get(rects.size() - 1).x() + rects.get(rects.size() - 1).w() - gap / 2;
            DungeonsDraw.chip(c, "E", Math.min(lastX, area.x() + area.w()) + u(12), cy, CAP, pressOffset("E"));
        }
        // The strip clips; a tab cut by the edge fades with the share that is still visible.
        c.scissor(area.x() - u(8), 0, area.x() + area.w() + u(8), tabH);
        for (int i = 0; i < categories.size(); i++) {
            Rect r = rects.get(i);
            boolean on = !filtered && categories.get(i).equals(selectedCategory);
            boolean hover = r.contains(mx, my) && area.contains(mx, my);
            int col = on ? DungeonsTheme.TAB_SELECTED : hover ? DungeonsTheme.TAB_HOVER : DungeonsTheme.TAB_TEXT;
            int left = r.x() + gap / 2, right = (r.x() + r.w()) - gap / 2;
            float vis = (float) (Math.min(right, area.x() + area.w()) - Math.max(left, area.x())) / Math.max(1, right - left);
            if (vis < 1f) col = DungeonsTheme.withAlpha(col, vis * vis * 0.8f);
            c.textMid(tabLabel(categories.get(i)), DungeonsFonts.Role.HEADING, CAP, r.x() + gap / 2f, cy - 1, col);
            if (on) {
                // The underline follows the label's ink, with some room on each side.
                float[] ink = c.ink(tabLabel(categories.get(i)), DungeonsFonts.Role.HEADING, CAP);
                underlineX.set(r.x() + gap / 2f + ink[0] - u(6));
                underlineW.set(ink[1] - ink[0] + u(12));
            }
        }
        if (!filtered) {
            // While searching no tab is selected, so there is no underline.
            underlineX.update(dt);
            underlineW.update(dt);
            DungeonsDraw.tabUnderline(c, Math.round(underlineX.value), Math.round(underlineW.value), tabH, p);
        }
        c.endScissor();

        if (titleVisible(c)) c.textMid(titleText(), DungeonsFonts.Role.TITLE, CAP, titleX(c), cy, DungeonsTheme.VALUE, DungeonsTheme.SHADOW);
        Rect close = closeButton();
        DungeonsDraw.close(c, close.x(), close.y(), p, close.contains(mx, my));
    }

    /** Category switch progress: the list slides in from the direction of the change. */
    private float tabSlide() {
        return DungeonsAnim.easeOut(tabTimer.progress(TAB_MS));
    }

    // Row list + value boxes.

    /** Draws one search box: magnifier, text with caret, placeholder. */
    private void drawSearchBox(DungeonsCanvas c, DungeonsTextField field, int y, int mx, int my, String searchPlaceholder) {
        boolean sh = DungeonsUi.inside(mx, my, listX, y, rowW, searchH);
        DungeonsDraw.valueBox(c, listX, y, rowW, searchH, p, sh, field.focused);
        int cy = y + searchH / 2;
        DungeonsDraw.magnifier(c, listX + u(10), cy, p, field.focused ? DungeonsTheme.VALUE : DungeonsTheme.LABEL_DIM);
        int tx = searchTextX();
        field.draw(c, tx, cy, listX + rowW - u(10) - tx, DungeonsFonts.Role.BODY, CAP, DungeonsTheme.VALUE, searchPlaceholder, DungeonsTheme.MUTED);
    }

    private void drawList(DungeonsCanvas c, int mx, int my) {
        drawSearchBox(c, searchField, searchY, mx, my,
                listMode() ? t("dungeonconfig.screen.search.mods_hint", "Search mods...")
                        : t("dungeonconfig.screen.search.hint", "Search options..."));
        if (listMode()) drawSearchBox(c, allEntriesSearchField, entrySearchY, mx, my, t("dungeonconfig.screen.search.all_entries_hint", "Search all mod options..."));

        // The list slides in after a category change.
        float slide = tabSlide();
        float alpha = c.alpha;
        c.alpha = alpha * slide;
        c.push();
        c.translate(Math.round((1f - slide) * u(22) * tabDirection), 0);
        String header = allEntriesSearch().isEmpty() && search().isEmpty()
                ? (listMode() ? t("dungeonconfig.screen.mods", "Mods").toUpperCase(Locale.ROOT) : tabLabel(selectedCategory))
                : t("dungeonconfig.screen.search.results", "Search Results").toUpperCase(Locale.ROOT);
        DungeonsDraw.header(c, header, listX, headerY, CAP);

        scrollAnim.set(scroll);
        float visScroll = scrollAnim.update(dt);
        c.scissor(listX - 2, contentY - 2, listX + listW + 2, contentY + contentH);
        if (items.isEmpty()) {
            String empty;
            if (listMode() && !allEntriesSearch().isEmpty()) {
                empty = t("dungeonconfig.screen.no_entry_results", "No options match \"%s\"", allEntriesSearchField.value().trim());
            } else if (listMode() && searchField.value().isBlank()) {
                empty = t("dungeonconfig.screen.no_mods", "No mods use Dungeon Config yet");
            } else if (listMode()) {
                empty = t("dungeonconfig.screen.no_mod_results", "No mods match \"%s\"", searchField.value().trim());
            } else {
                empty = t("dungeonconfig.screen.no_results", "No options match \"%s\"", searchField.value().trim());
            }
            c.text(c.trim(empty, DungeonsFonts.Role.BODY, CAP, rowW),
                    DungeonsFonts.Role.BODY, CAP, listX + rowPad, contentY + u(12), DungeonsTheme.MUTED);
        }

        // The row that gets the selection frame: the keyboard selection, otherwise the hovered row.
        boolean hovering = DungeonsUi.inside(mx, my, listX, contentY, rowW, contentH);
        float selectAt = Float.NaN;
        ConfigEntry<?> selectedHover = keyboardFocus ? selectedEntry : null;
        for (Item it : items) {
            int ry = Math.round(contentY + it.y() - visScroll);
            if (ry + it.h() < contentY - rowH || ry > contentY + contentH + rowH) continue;
            if (it.section() != null) {
                c.text(it.section(), DungeonsFonts.Role.HEADING, CAP, listX, ry + (it.h() - CAP) / 2f, DungeonsTheme.LABEL_DIM);
                continue;
            }
            ConfigEntry<?> entry = it.entry();
            boolean hover = hovering && draggingSlider == null && DungeonsUi.inside(mx, my, listX, ry, rowW, rowH);
            if (hover) {
                hoveredEntry = entry;
                if (!keyboardFocus) selectedHover = entry;
            }
            if (draggingSlider == entry) selectedHover = entry;
            if (entry == selectedHover) selectAt = contentY + it.y();
            DungeonsDraw.row(c, listX, ry, rowW, rowH, false);
        }
        // One selection frame that glides to the selected row.
        if (!Float.isNaN(selectAt)) {
            // The first selection lands in place instead of gliding in.
            if (selectAlpha.value < 0.05f) selectY.snap(selectAt);
            else selectY.set(selectAt);
            selectAlpha.set(1f);
        } else {
            selectAlpha.set(0f);
        }
        selectY.update(dt);
        selectAlpha.update(dt);
        DungeonsDraw.selection(c, listX, Math.round(selectY.value - visScroll), rowW, rowH, p, selectAlpha.value);
        for (Item it : items) {
            if (it.entry() == null) continue; // headings already drawn above
            int ry = Math.round(contentY + it.y() - visScroll);
            if (ry + rowH < contentY || ry > contentY + contentH) continue;
            drawRow(c, it.entry(), ry, mx, my, it.entry() == selectedHover);
        }
        c.endScissor();
        c.pop();
        c.alpha = alpha;

        if (maxScroll() > 0) {
            int sx = listX + listW - scrollW;
            int thumbH = scrollThumbHeight();
            boolean hot = draggingScrollbar || DungeonsUi.inside(mx, my, sx - u(4), contentY, scrollW + u(8), contentH);
            DungeonsDraw.scrollbar(c, sx, contentY, contentH, scrollThumbY(thumbH, visScroll), thumbH, p, hot);
        }
    }

    /** The scrollbar thumb height, proportional to the visible share, never below u(24). */
    private int scrollThumbHeight() {
        return Math.max(u(24), (int) ((float) contentH / Math.max(1, contentHeight) * contentH));
    }

    /** The scrollbar thumb top for a scroll position. */
    private int scrollThumbY(int thumbH, float visScroll) {
        return contentY + (int) ((contentH - thumbH) * (visScroll / Math.max(1, maxScroll())));
    }

    /** The toggle's left edge, at the right end of the row. */
    private int toggleX() { return listX + rowW - rowPad - DungeonsDraw.toggleWidth(p); }

    /** Accent flash fraction (1->0) for a row whose entry just changed. */
    private float flash(ConfigEntry<?> entry) {
        DungeonsAnim.Timer t = flashes.get(entry);
        return t == null ? 0f : 1f - t.progress(260L);
    }

    /** One row at {@code ry}: a mod row, or an entry's label and control. */
    private void drawRow(DungeonsCanvas c, ConfigEntry<?> entry, int ry, int mx, int my, boolean selected) {
        int cy = ry + rowH / 2;
        int labelX = listX + rowPad;
        // A mod row: icon + name, settings count and an arrow on the right.
        DungeonConfig mod = modRows.get(entry);
        if (mod != null) {
            boolean hovered = DungeonsUi.inside(mx, my, listX, ry, rowW, rowH);
            int ax = listX + rowW - rowPad - DungeonsDraw.arrowWidth(p);
            DungeonsDraw.arrow(c, ax, cy, p, true, hovered || selected ? -1 : DungeonsTheme.LABEL_DIM);
            String count = settingsCount(mod).toUpperCase(Locale.ROOT);
            float countW = c.width(count, DungeonsFonts.Role.VALUE, CAP);
            c.textRight(count, DungeonsFonts.Role.VALUE, CAP, ax - u(10), cy, hovered || selected ? DungeonsTheme.VALUE : DungeonsTheme.MUTED);
            int iconSize = Math.max(14, u(16));
            drawModIcon(c, mod, labelX, cy - iconSize / 2, iconSize);
            labelX += iconSize + u(8);
            int labelRoom = Math.round(ax - u(24) - countW - labelX);
            c.textMid(c.trim(mod.displayName(), DungeonsFonts.Role.BODY, CAP, labelRoom), DungeonsFonts.Role.BODY, CAP, labelX, cy,
                    selected ? DungeonsTheme.VALUE : DungeonsTheme.LABEL);
            return;
        }
        // A disabled entry is drawn dimmed.
        float alpha = c.alpha;
        if (!entry.isEnabled()) c.alpha = alpha * 0.45f;
        try { drawEntryRow(c, entry, ry, cy, labelX, mx, my, selected); } finally { c.alpha = alpha; }
    }

    /** An entry row: its label, a modified marker, and the control for its kind. */
    private void drawEntryRow(DungeonsCanvas c, ConfigEntry<?> entry, int ry, int cy, int labelX, int mx, int my, boolean selected) {
        Control control = control(entry);
        if (control == Control.NOTE) {
            c.textMid(c.trim(optionName(entry), DungeonsFonts.Role.BODY, CAP, rowW - rowPad * 2), DungeonsFonts.Role.BODY, CAP, labelX, cy,
                    selected ? DungeonsTheme.LABEL : DungeonsTheme.LABEL_DIM);
            return;
        }
        int labelRoom = boxX - u(12) - labelX;
        if (control == Control.TOGGLE) labelRoom = toggleX() - u(70) - labelX;
        String name = optionName(entry);
        String shown = c.trim(name, DungeonsFonts.Role.BODY, CAP, labelRoom - (entry.isDefault() ? 0 : u(12)));
        float nameW = c.textMid(shown, DungeonsFonts.Role.BODY, CAP, labelX, cy, selected ? DungeonsTheme.VALUE : DungeonsTheme.LABEL);
        if (!entry.isDefault()) DungeonsDraw.modified(c, labelX + Math.round(nameW) + u(7), cy, p);
        float flash = flash(entry);
        if (control == Control.TOGGLE) {
            boolean on = (Boolean) entry.getLocalValue();
            DungeonsAnim.Smooth knob = knobs.computeIfAbsent(entry, e -> new DungeonsAnim.Smooth(22f));
            knob.set(on ? 1f : 0f);
            knob.update(dt);
            int tx = toggleX();
            boolean hover = DungeonsUi.inside(mx, my, tx - u(4), ry, DungeonsDraw.toggleWidth(p) + u(8), rowH);
            DungeonsDraw.toggle(c, tx, cy, p, knob.value, hover);
            String value = (on ? t("dungeonconfig.screen.value.on", "On") : t("dungeonconfig.screen.value.off", "Off")).toUpperCase(Locale.ROOT);
            int color = DungeonsTheme.lerp(DungeonsTheme.VALUE, DungeonsTheme.ACCENT_LIGHT, flash);
            c.textRight(value, DungeonsFonts.Role.VALUE, CAP, tx - u(9), cy, color);
        } else if (control == Control.TEXT) {
            int bh = valueBoxH();
            int by = cy - bh / 2;
            boolean editing = entry == editingEntry;
            boolean hover = DungeonsUi.inside(mx, my, boxX, by, boxW, bh);
            DungeonsDraw.valueBox(c, boxX, by, boxW, bh, p, hover, editing || registryOpen == entry);
            // A registry entry keeps room for its drop-down arrow.
            int arrowW = entry.hasRegistry() ? DungeonsDraw.arrowDownWidth(p) + u(6) : 0;
            int inner = boxW - u(16) - arrowW;
            if (editing) {
                editField.draw(c, boxX + u(8), cy, inner, DungeonsFonts.Role.BODY, CAP, DungeonsTheme.VALUE, "", DungeonsTheme.MUTED);
            } else {
                Object val = entry.getLocalValue();
                String text;
                if (entry.isList()) {
                    text = val instanceof List<?> l ? l.toString() : "[]";
                } else if (val instanceof String value) {
                    text = value.isEmpty() ? t("dungeonconfig.screen.text.empty", "Empty") : value;
                } else {
                    text = entry.isNumber() ? formatValue(entry, val) : entry.toEditText();
                }
                c.textMid(c.trim(text, DungeonsFonts.Role.BODY, CAP, inner), DungeonsFonts.Role.BODY, CAP, boxX + u(8), cy,
                        text.isEmpty() ? DungeonsTheme.MUTED : DungeonsTheme.lerp(DungeonsTheme.LABEL, DungeonsTheme.ACCENT_LIGHT, flash));
            }
            if (entry.hasRegistry()) {
                int ax = boxX + boxW - u(8) - DungeonsDraw.arrowDownWidth(p);
                DungeonsDraw.arrowDown(c, ax, cy, p, !hover && registryOpen != entry ? DungeonsTheme.LABEL_DIM : DungeonsTheme.ACCENT_LIGHT);
            }
        } else if (control == Control.ACTION) {
            Rect box = actionBox(c, entry, ry);
            boolean hover = box.contains(mx, my) && entry.isEnabled();
            DungeonsDraw.valueBox(c, box.x(), box.y(), box.w(), box.h(), p, hover, flash > 0.01f);
            String text = actionText(entry).toUpperCase(Locale.ROOT);
            c.textMid(c.trim(text, DungeonsFonts.Role.VALUE, CAP, box.w() - u(16)), DungeonsFonts.Role.VALUE, CAP, box.x() + u(8), cy,
                    hover ? DungeonsTheme.ACCENT_LIGHT : DungeonsTheme.VALUE);
        } else if (control == Control.KEYBIND) {
            int bh = valueBoxH();
            int by = cy - bh / 2;
            boolean capturing = capturingKey == entry;
            boolean hover = DungeonsUi.inside(mx, my, boxX, by, boxW, bh);
            DungeonsDraw.valueBox(c, boxX, by, boxW, bh, p, hover, capturing);
            String text = capturing ? t("dungeonconfig.screen.key.press", "Press a key...") : keyComboName((KeyCombo) entry.getLocalValue());
            c.textMid(c.trim(text, DungeonsFonts.Role.BODY, CAP, boxW - u(16)), DungeonsFonts.Role.BODY, CAP, boxX + u(8), cy,
                    capturing ? DungeonsTheme.ACCENT_LIGHT : DungeonsTheme.lerp(DungeonsTheme.LABEL, DungeonsTheme.ACCENT_LIGHT, flash));
        } else if (control == Control.COLOR) {
            int bh = valueBoxH();
            int by = cy - bh / 2;
            boolean editing = entry == editingEntry;
            boolean hover = DungeonsUi.inside(mx, my, boxX, by, boxW, bh);
            DungeonsDraw.valueBox(c, boxX, by, boxW, bh, p, hover, editing);
            // The swatch sits at the right end of the box, the text before it.
            int sw = Math.max(4, bh - u(8));
            int sx = boxX + boxW - u(6) - sw;
            int sy = cy - sw / 2;
            drawSwatch(c, sx, sy, sw, entry.getLocalValue() instanceof Integer argb ? argb : 0);
            int inner = sx - u(6) - (boxX + u(8));
            if (editing) {
                editField.draw(c, boxX + u(8), cy, inner, DungeonsFonts.Role.BODY, CAP, DungeonsTheme.VALUE, "", DungeonsTheme.MUTED);
            } else {
                c.textMid(c.trim(entry.toEditText(), DungeonsFonts.Role.BODY, CAP, inner), DungeonsFonts.Role.BODY, CAP, boxX + u(8), cy,
                        DungeonsTheme.lerp(DungeonsTheme.LABEL, DungeonsTheme.ACCENT_LIGHT, flash));
            }
        } else if (control == Control.CHOICES) {
            Rect box = choiceBox(c, entry, ry);
            boolean hover = box.contains(mx, my) && choiceOpen == null;
            DungeonsDraw.valueBox(c, box.x(), box.y(), box.w(), box.h(), p, hover, choiceOpen == entry);
            String value = formatValue(entry, entry.getLocalValue()).toUpperCase(Locale.ROOT);
            c.textMid(value, DungeonsFonts.Role.VALUE, CAP, box.x() + u(8), cy, DungeonsTheme.lerp(DungeonsTheme.VALUE, DungeonsTheme.ACCENT_LIGHT, flash));
            DungeonsDraw.arrowDown(c, box.x() + box.w() - u(8) - DungeonsDraw.arrowDownWidth(p), cy, p,
                    !hover && choiceOpen != entry ? DungeonsTheme.LABEL_DIM : DungeonsTheme.ACCENT_LIGHT);
        } else {
            // Slider: the value on the left, the smoothed fill on the right; a dragged slider follows exactly.
            DungeonsAnim.Smooth fill = sliders.computeIfAbsent(entry, e -> new DungeonsAnim.Smooth(20f));
            float target = sliderFraction(entry);
            if (draggingSlider == entry) fill.snap(target);
            else fill.set(target);
            fill.update(dt);
            String value = formatValue(entry, entry.getLocalValue()).toUpperCase(Locale.ROOT);
            c.textMid(c.trim(value, DungeonsFonts.Role.VALUE, CAP, valueW), DungeonsFonts.Role.VALUE, CAP, boxX, cy,
                    DungeonsTheme.lerp(DungeonsTheme.VALUE, DungeonsTheme.ACCENT_LIGHT, flash));
            boolean hover = DungeonsUi.inside(mx, my, sliderX - u(4), ry, sliderW + u(8), rowH);
            DungeonsDraw.slider(c, sliderX, cy, sliderW, p, fill.value, hover, draggingSlider == entry);
        }
    }

    /** A color swatch: a grey checkerboard behind, the color on top, framed. */
    private void drawSwatch(DungeonsCanvas c, int x, int y, int size, int argb) {
        int half = size / 2;
        c.rect(x, y, size, size, 0xFF9A9A9A);
        c.rect(x, y, half, half, 0xFFDADADA);
        c.rect(x + half, y + half, size - half, size - half, 0xFFDADADA);
        c.rect(x, y, size, size, argb);
        c.outline(x, y, size, size, p, DungeonsTheme.PANEL_FRAME);
    }

    /** The button label: the entry's own text (its default value) when set, otherwise "Run". */
    private static String actionText(ConfigEntry<?> entry) {
        Object defaultValue = entry.getDefaultValue();
        return defaultValue instanceof String s && !s.isBlank() ? s
                : t("dungeonconfig.screen.action.run", "Run");
    }

    /**
     * An action's button box: wide enough for its label, never wider than the value column.
     */
    private Rect actionBox(DungeonsCanvas c, ConfigEntry<?> entry, int ry) {
        float tw = c.width(actionText(entry).toUpperCase(Locale.ROOT), DungeonsFonts.Role.VALUE, CAP);
        int w = Math.min(boxW, Math.max(u(90), Math.round(tw) + u(24)));
        return new Rect(boxX, valueBoxY(ry), w, valueBoxH());
    }

    /** Triggers a button: asks the entry's confirm question first when it has one. */
    private void runAction(ConfigEntry<?> entry) {
        DungeonsUi.click();
        String ask = entry.getConfirmText();
        if (ask != null) {
            showDialog(new Dialog("action_" + entry.getName(), optionName(entry), ask,
                    new String[] { t("dungeonconfig.screen.action.confirm", "Confirm"),
                            t("dungeonconfig.screen.action.cancel", "Cancel") },
                    answer -> { if (answer == 0) performAction(entry); }));
        } else {
            performAction(entry);
        }
    }

    private void performAction(ConfigEntry<?> entry) {
        flashes.computeIfAbsent(entry, x -> new DungeonsAnim.Timer()).start();
        try { entry.runAction(); } catch (Throwable t) {
            // The handler is the mod's code: log the failure instead of crashing the screen.
            DungeonConfigMod.LOGGER.error(
                    "[DungeonConfig] The {} button failed", entry.getName(), t);
        }
    }

    // Keybind capture.

    /**
     * Starts capturing a new combination for a keybind entry: the next key (with any modifiers held)
     * or a non-left mouse button becomes its value.
     */
    private void startCapture(ConfigEntry<?> entry) {
        DungeonsUi.click();
        stopEditing(true);
        choiceOpen = null;
        capturingKey = entry;
        selectedEntry = entry;
    }

    /** Finishes a keybind capture with the given combination. */
    private void finishCapture(KeyCombo combo) {
        ConfigEntry<?> entry = capturingKey;
        capturingKey = null;
        if (entry == null) return;
        DungeonsUi.click();
        @SuppressWarnings("unchecked")
        ConfigEntry<KeyCombo> cast = (ConfigEntry<KeyCombo>) entry;
        cast.setValue(combo);
        changed(entry);
    }

    /**
     * Captures a pressed key as the entry's value, with the held modifiers. Escape cancels the
     * capture, Backspace/Delete clear the binding, and a bare modifier waits for the actual key.
     */
    private void captureKey(int keyCode, int mods) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            capturingKey = null;
        } else if (keyCode == InputConstants.KEY_BACKSPACE || keyCode == InputConstants.KEY_DELETE) {
            finishCapture(KeyCombo.NONE);
        } else if (!isModifierKey(keyCode)) {
            finishCapture(KeyCombo.key(keyCode, comboModifiers(mods)));
        }
    }

    /** A readable combination: "Ctrl + Shift + F" (key names are the vanilla ones) or "None". */
    static String keyComboName(@Nullable KeyCombo combo) {
        if (combo == null || !combo.isBound()) return t("dungeonconfig.screen.key.none", "None");
        List<String> parts = new ArrayList<>();
        if (combo.has(GLFW.GLFW_MOD_CONTROL)) parts.add(t("dungeonconfig.screen.key.ctrl", "Ctrl"));
        if (combo.has(GLFW.GLFW_MOD_SHIFT)) parts.add(t("dungeonconfig.screen.key.shift", "Shift"));
        if (combo.has(GLFW.GLFW_MOD_ALT)) parts.add(t("dungeonconfig.screen.key.alt", "Alt"));
        if (combo.has(GLFW.GLFW_MOD_SUPER)) parts.add(t("dungeonconfig.screen.key.super", "Super"));
        for (int keyCode : combo.keys()) parts.add(keyName(keyCode));
        for (int button : combo.mouseButtons()) parts.add(mouseName(button));
        return String.join(" + ", parts);
    }

    /** Whether a key code is a bare modifier key (shift/ctrl/alt/super, left or right). */
    private static boolean isModifierKey(int keyCode) {
        return keyCode >= InputConstants.KEY_LSHIFT && keyCode <= InputConstants.KEY_RSUPER;
    }

    /** Masks a modifier bitmask to the four combination bits (shift, ctrl, alt, super). */
    private static int comboModifiers(int mods) {
        return mods & 0b1111;
    }

    /** A key's display name. */
    private static String keyName(int keyCode) {
        return InputConstants.Type.KEYSYM.getOrCreate(keyCode).getDisplayName().getString();
    }

    /** A mouse button's display name. */
    private static String mouseName(int button) {
        return InputConstants.Type.MOUSE.getOrCreate(button).getDisplayName().getString();
    }

    /**
     * The entry the detail column shows: a dragged slider, then the edited entry, then the hovered
     * one (unless the keyboard moved the selection), then the selection, then the first entry.
     */
    @Nullable
    private ConfigEntry<?> focusEntry() {
        if (draggingSlider != null) return draggingSlider;
        if (editingEntry != null) return editingEntry;
        if (!keyboardFocus && hoveredEntry != null) return hoveredEntry;
        if (selectedEntry != null) return selectedEntry;
        for (Item it : items) if (it.entry() != null) return it.entry();
        return null;
    }

    // Detail panel.

    private void drawDetail(DungeonsCanvas c) {
        int py = bodyTop;
        int ph = bodyBottom - bodyTop;
        int inset = DungeonsDraw.panel(c, detailX, py, detailW, ph, p);

        ConfigEntry<?> entry = focusEntry();
        if (entry == null) return;
        if (modRows.containsKey(entry)) {
            drawModDetail(c, entry, modRows.get(entry), py, ph, inset);
            return;
        }

        float alpha = beginDetail(c, entry);
        int pad = inset + u(12);
        int x = detailX + pad;
        int w = detailW - pad * 2;
        float line = Math.round(c.capHeight(DungeonsFonts.Role.BODY, CAP) * 2.15f);
        float fy = py + pad + u(2);
        // Title, badges and description flow from the top; the default value is pinned to the bottom.
        for (String l : wrapped(c, optionName(entry).toUpperCase(Locale.ROOT), DungeonsFonts.Role.HEADING, w)) {
            c.text(l, DungeonsFonts.Role.HEADING, CAP, x, fy, DungeonsTheme.PANEL_TITLE);
            fy += line;
        }
        if (!entry.isDefault()) {
            DungeonsDraw.modified(c, x, Math.round(fy + 4), p);
            c.text(t("dungeonconfig.screen.badge.modified", "Modified"), DungeonsFonts.Role.BODY, CAP, x + DungeonsDraw.modifiedWidth(p) + u(6), fy, DungeonsTheme.MODIFIED);
            fy += line;
        }
        String restart = restartText(entry);
        if (restart != null) {
            for (String l : wrapped(c, restart, DungeonsFonts.Role.BODY, w)) {
                c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, entry.isRestartPending() ? DungeonsTheme.ACCENT_LIGHT : DungeonsTheme.LABEL_DIM);
                fy += line;
            }
        }
        // Why the entry can't be edited, or else the value the server uses for it.
        String unavailable = lockedText(entry);
        if (unavailable != null) {
            for (String l : wrapped(c, unavailable, DungeonsFonts.Role.BODY, w)) {
                c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.ACCENT_LIGHT);
                fy += line;
            }
        } else if (entry.isServerControlled()) {
            Object serverValue = entry.getValue();
            String badge = t("dungeonconfig.screen.badge.server", "Server uses %s", describe(entry, serverValue));
            for (String l : wrapped(c, badge, DungeonsFonts.Role.BODY, w)) {
                c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.ACCENT_LIGHT);
                fy += line;
            }
        }
        fy += line * 0.15f;

        // Entries without a stored value pin nothing; the description then runs to the bottom.
        boolean pins = entry.isStored();
        int pinY = pins ? py + ph - pad - Math.round(line * 1.2f) : py + ph - pad; // the pinned default row
        String range = pins ? range(entry) : null;
        // Room reserved for the range line above the pinned row; the description stops before it.
        int rangeH = range != null ? Math.round(line * 1.3f) : 0;
        for (String l : wrapped(c, optionDescription(entry), DungeonsFonts.Role.BODY, w)) {
            if (fy + line > pinY - rangeH) break;
            c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.PANEL_TEXT);
            fy += line;
        }
        if (range != null) {
            float lineY = Math.max(fy + line * 0.3f, pinY - rangeH);
            float labelW = c.text(rangeLabel(entry) + ":", DungeonsFonts.Role.BODY, CAP, x, lineY, DungeonsTheme.LABEL_DIM);
            c.text(range.toUpperCase(Locale.ROOT), DungeonsFonts.Role.VALUE, CAP, x + labelW + u(8), lineY + c.baselineShift(DungeonsFonts.Role.BODY, DungeonsFonts.Role.VALUE, CAP), DungeonsTheme.VALUE);
        }

        if (pins) {
            DungeonsDraw.divider(c, x - u(4), x + w + u(4), pinY - Math.round(line * 0.5f), p);
            float labelW = c.text(t("dungeonconfig.screen.detail.default", "Default") + ":", DungeonsFonts.Role.BODY, CAP, x, pinY + line * 0.2f, DungeonsTheme.PANEL_TEXT);
            String defaultText = describe(entry, entry.getDefaultValue()).toUpperCase(Locale.ROOT);
            defaultText = c.trim(defaultText, DungeonsFonts.Role.VALUE, CAP, w - labelW - u(8));
            c.text(defaultText, DungeonsFonts.Role.VALUE, CAP, x + labelW + u(8), pinY + line * 0.2f + c.baselineShift(DungeonsFonts.Role.BODY, DungeonsFonts.Role.VALUE, CAP), DungeonsTheme.VALUE);
        }
        c.pop();
        c.alpha = alpha;
    }

    /** Starts the panel's content crossfade when the shown entry changed and pushes its offset;
     *  returns the alpha to restore afterwards. */
    private float beginDetail(DungeonsCanvas c, ConfigEntry<?> entry) {
        if (entry != detailShown) {
            detailShown = entry;
            detailTimer.start();
        }
        float reveal = DungeonsAnim.easeOut(detailTimer.progress(DETAIL_MS));
        float alpha = c.alpha;
        c.alpha = alpha * reveal;
        c.push();
        c.translate(0, Math.round((1f - reveal) * u(6)));
        return alpha;
    }

    /** A mod row's preview: icon and identity on top, description below, settings count pinned
     *  to the bottom. */
    private void drawModDetail(DungeonsCanvas c, ConfigEntry<?> entry, DungeonConfig mod, int py, int ph, int inset) {
        float alpha = beginDetail(c, entry);
        int pad = inset + u(12);
        int x = detailX + pad;
        int w = detailW - pad * 2;
        float line = Math.round(c.capHeight(DungeonsFonts.Role.BODY, CAP) * 2.15f);
        float fy = py + pad + u(2);

        int iconSize = Math.max(36, u(48));
        drawModIcon(c, mod, x, Math.round(fy), iconSize);
        fy += iconSize + Math.max(8, u(12));
        int pinY = py + ph - pad - Math.round(line * 1.2f);
        for (String l : wrapped(c, mod.displayName().toUpperCase(Locale.ROOT), DungeonsFonts.Role.HEADING, w)) {
            if (fy + line > pinY) break;
            c.text(l, DungeonsFonts.Role.HEADING, CAP, x, fy, DungeonsTheme.PANEL_TITLE);
            fy += line;
        }
        if (!mod.modId().isEmpty() && fy + line <= pinY) {
            c.text(c.trim(mod.modId(), DungeonsFonts.Role.BODY, CAP, w), DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.LABEL_DIM); fy += line;
        }
        if (!mod.version().isEmpty() && fy + line <= pinY) {
            c.text(c.trim(mod.version(), DungeonsFonts.Role.BODY, CAP, w), DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.LABEL_DIM); fy += line;
        }
        String authors = mod.authors();
        if (!authors.isEmpty()) {
            String a = t("dungeonconfig.screen.authors", "By %s", authors);
            for (String l : wrapped(c, a, DungeonsFonts.Role.BODY, w)) {
                if (fy + line > pinY) break;
                c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.LABEL_DIM); fy += line;
            }
        }
        String license = mod.license();
        if (!license.isEmpty()) {
            String licenseLine = t("dungeonconfig.screen.license", "License: %s", license);
            for (String l : wrapped(c, licenseLine, DungeonsFonts.Role.BODY, w)) {
                if (fy + line > pinY) break;
                c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.LABEL_DIM); fy += line;
            }
        }
        fy += line * 0.15f;
        for (String l : wrapped(c, modDescription(mod), DungeonsFonts.Role.BODY, w)) {
            if (fy + line > pinY) break;
            c.text(l, DungeonsFonts.Role.BODY, CAP, x, fy, DungeonsTheme.PANEL_TEXT);
            fy += line;
        }
        DungeonsDraw.divider(c, x - u(4), x + w + u(4), pinY - Math.round(line * 0.5f), p);
        String count = settingsCount(mod).toUpperCase(Locale.ROOT);
        c.text(c.trim(count, DungeonsFonts.Role.VALUE, CAP, w), DungeonsFonts.Role.VALUE, CAP, x, pinY + line * 0.2f, DungeonsTheme.VALUE);
        c.pop();
        c.alpha = alpha;
    }

    /** A mod's icon from {@link ModIcons}, else its initial on a panel-colored tile. */
    private void drawModIcon(DungeonsCanvas c, DungeonConfig mod, int x, int y, int size) {
        String id = mod.iconModId();
        DungeonsCanvas.Texture texture = id == null || id.isBlank() ? null : ModIcons.get(id);
        if (texture != null) {
            c.image(texture, x, y, size, size);
            return;
        }
        // Larger tiles get a thicker frame.
        int frame = size >= 32 ? Math.max(1, p * 2) : p;
        c.rect(x, y, size, size, DungeonsTheme.PANEL);
        c.outline(x, y, size, size, frame, DungeonsTheme.PANEL_FRAME);
        String letter = ModIcons.getInitial(mod.displayName());
        // The letter fills most of the tile, shrunk when its ink would not fit.
        float cap = Math.max(CAP, Math.round(size * 0.65f));
        float[] ink = c.ink(letter, DungeonsFonts.Role.TITLE, cap);
        float glyphW = ink != null && ink.length >= 2 && ink[1] > ink[0] ? ink[1] - ink[0] : c.width(letter, DungeonsFonts.Role.TITLE, cap);
        if (glyphW > size - 4 && glyphW > 0) { cap = Math.max(6f, cap * ((size - 4) / glyphW)); ink = c.ink(letter, DungeonsFonts.Role.TITLE, cap); }
        float cx = x + size / 2f, cyc = y + size / 2f;
        // Center the ink box, not the advance box.
        float tx = ink != null && ink.length >= 2 && ink[1] > ink[0] ? cx - (ink[0] + ink[1]) / 2f : cx - c.width(letter, DungeonsFonts.Role.TITLE, cap) / 2f;
        c.textMid(letter, DungeonsFonts.Role.TITLE, cap, tx, cyc, DungeonsTheme.VALUE, DungeonsTheme.SHADOW);
    }

    /** The mod's description as a sentence, or "No description.". */
    private static String modDescription(DungeonConfig mod) {
        String description = mod.description();
        return description.isEmpty()
                ? t("dungeonconfig.screen.no_description", "No description.")
                : DungeonsUi.sentence(description);
    }

    /**
     * The settings line of a mod: a mod with its own screen says so; otherwise the number of
     * entries with a stored value.
     */
    private String settingsCount(DungeonConfig mod) {
        if (openers.containsKey(mod)) {
            return t("dungeonconfig.screen.own_screen", "Own settings screen");
        }
        int settings = 0;
        for (ConfigEntry<?> e : mod.entries()) if (e.isStored()) settings++;
        return settings == 1
                ? t("dungeonconfig.screen.one_setting", "1 setting")
                : t("dungeonconfig.screen.settings", "%s settings", settings);
    }

    // Footer.

    private int footerY() { return vh - footH / 2; }

    /** Footer prompt rects for drawing and hit-testing. */
    private Rect backPrompt(DungeonsCanvas c) {
        String label = t("dungeonconfig.screen.back", "Back");
        int tw = DungeonsDraw.promptWidth(c, label, keyEsc(), CAP, p);
        int bh = DungeonsDraw.chipHeight(c, CAP) + 4;
        return new Rect(marginX, footerY() - bh / 2, tw, bh);
    }

    private String saveLabel() {
        return listMode() ? t("dungeonconfig.screen.open", "Open") : t("dungeonconfig.screen.save", "Save");
    }

    private Rect savePrompt(DungeonsCanvas c) {
        String label = saveLabel();
        int tw = DungeonsDraw.promptWidth(c, label, keyEnter(), CAP, p);
        int bh = DungeonsDraw.chipHeight(c, CAP) + 4;
        return new Rect(vw - marginX - tw, footerY() - bh / 2, tw, bh);
    }

    private String muteLabel() {
        return DungeonsMusic.muted()
                ? t("dungeonconfig.screen.music.unmute", "Unmute")
                : t("dungeonconfig.screen.music.mute", "Mute");
    }

    /** The mute control's footer rect, right of Back; null when no music is available. */
    @Nullable
    private Rect mutePrompt(DungeonsCanvas c) {
        if (!DungeonsMusic.available()) return null;
        Rect back = backPrompt(c);
        int tw = DungeonsDraw.speakerWidth(p) + u(6) + DungeonsDraw.promptWidth(c, muteLabel(), "M", CAP, p);
        int bh = DungeonsDraw.chipHeight(c, CAP) + 4;
        return new Rect(back.x() + back.w() + u(24), footerY() - bh / 2, tw, bh);
    }

    /** Mutes or unmutes the menu music. */
    private void toggleMute() {
        press("M");
        DungeonsUi.click();
        DungeonsMusic.toggleMute();
    }

    /** The reset prompt's footer rect, left of Save. */
    private Rect resetPrompt(DungeonsCanvas c) {
        String label = t("dungeonconfig.screen.reset", "Reset");
        int tw = DungeonsDraw.promptWidth(c, label, null, CAP, p);
        int bh = DungeonsDraw.chipHeight(c, CAP) + 4;
        return new Rect(savePrompt(c).x() - u(28) - tw, footerY() - bh / 2, tw, bh);
    }

    /** The Esc chip's key label. */
    private static String keyEsc() {
        return t("dungeonconfig.screen.key.esc", "Esc").toUpperCase(Locale.ROOT);
    }

    /** The Enter chip's key label. */
    private static String keyEnter() {
        return t("dungeonconfig.screen.key.enter", "Enter").toUpperCase(Locale.ROOT);
    }

    private void drawFooter(DungeonsCanvas c, int mx, int my) {
        // Soft scrim above the footer, without a hard divider.
        c.gradientV(0, vh - footH - u(10), vw, vh, 0x00000000, 0x70000000);
        int cy = footerY();

        Rect back = backPrompt(c);
        DungeonsDraw.prompt(c, t("dungeonconfig.screen.back", "Back"), keyEsc(), back.x(), cy, CAP, p, back.contains(mx, my), pressOffset("ESC"));
        // List mode opens the focused mod instead of saving.
        Rect save = savePrompt(c);
        DungeonsDraw.prompt(c, saveLabel(), keyEnter(), save.x(), cy, CAP, p, save.contains(mx, my), pressOffset("ENTER"));
        Rect reset = resetPrompt(c);
        if (!listMode() && reset.x() > back.x() + back.w() + u(24)) {
            DungeonsDraw.prompt(c, t("dungeonconfig.screen.reset", "Reset"), null, reset.x(), cy, CAP, p, false, 0f);
        }

        // Music mute control: a speaker glyph before an [M] prompt.
        Rect mute = mutePrompt(c);
        if (mute != null) {
            boolean hover = mute.contains(mx, my);
            boolean muted = DungeonsMusic.muted();
            int speakerW = DungeonsDraw.speaker(c, mute.x(), cy, p, muted, hover ? 0xFFFFFFFF : DungeonsTheme.FOOTER_TEXT);
            DungeonsDraw.prompt(c, muteLabel(), "M", mute.x() + speakerW + u(6), cy, CAP, p, hover, pressOffset("M"));
        }

        // Middle status line between the left prompts and Reset/Save: centered, but kept inside
        // those bounds, and skipped when it does not fit.
        Rect leftOf = mute != null ? mute : back;
        int midLeft = leftOf.x() + leftOf.w() + u(24);
        int midRight = (!listMode() && reset.x() > midLeft ? reset.x() : save.x()) - u(24);
        String msg = null;
        int color = 0;
        float msgAlpha = 1f;
        DungeonsFfmpegInstaller.State installer = DungeonsFfmpegInstaller.state();
        if (installer == DungeonsFfmpegInstaller.State.DOWNLOADING) {
            msg = t("dungeonconfig.screen.ffmpeg.downloading", "Downloading FFmpeg... %s MB", String.valueOf(DungeonsFfmpegInstaller.receivedMb()));
            color = DungeonsTheme.VALUE;
        } else if (installer == DungeonsFfmpegInstaller.State.INSTALLING) {
            msg = t("dungeonconfig.screen.ffmpeg.installing", "Installing FFmpeg...");
            color = DungeonsTheme.VALUE;
        } else if (installer == DungeonsFfmpegInstaller.State.DONE && installerTimer.running(4000L)) {
            msg = t("dungeonconfig.screen.ffmpeg.done", "FFmpeg installed");
            color = DungeonsTheme.TOGGLE_ON;
        } else if (installer == DungeonsFfmpegInstaller.State.FAILED && installerTimer.running(6000L)) {
            msg = t("dungeonconfig.screen.ffmpeg.failed", "FFmpeg download failed, see the log");
            color = 0xFFFF6B5E;
        } else if (saveFailed && savedOnce && savedTimer.running(4000L)) {
            msg = t("dungeonconfig.screen.save_failed", "Couldn't save settings, see the log");
            color = 0xFFFF6B5E;
        } else if (unsaved()) {
            msg = t("dungeonconfig.screen.unsaved", "Unsaved changes");
            color = DungeonsTheme.ACCENT_LIGHT;
        } else if (savedOnce && savedTimer.running(2200L)) {
            msg = t("dungeonconfig.screen.saved", "Settings saved");
            color = DungeonsTheme.TOGGLE_ON;
            // Fade in over the first 12 % and out over the last 25 %.
            float t = savedTimer.progress(2200);
            msgAlpha = t < 0.12f ? t / 0.12f : t > 0.75f ? (1f - t) / 0.25f : 1f;
        }
        if (msg != null) {
            boolean accentText = color == DungeonsTheme.ACCENT_LIGHT; // the unsaved hint gets the modified marker in front
            int markW = accentText ? DungeonsDraw.modifiedWidth(p) + u(6) : 0;
            float[] ink = c.ink(msg, DungeonsFonts.Role.BODY, CAP);
            float inkW = markW + ink[1];
            if (midRight - midLeft > inkW + u(16)) {
                float tx = vw / 2f - inkW / 2f;
                tx = Math.max(midLeft, Math.min(tx, midRight - inkW));
                float pa = c.alpha; c.alpha = pa * msgAlpha;
                if (accentText) DungeonsDraw.modified(c, Math.round(tx), cy, p);
                c.textMid(msg, DungeonsFonts.Role.BODY, CAP, tx + markW, cy, color);
                c.alpha = pa;
            }
        }
    }

    // Input.

    /** A canvas without graphics, only for measuring. */
    private DungeonsCanvas measure() {
        return new DungeonsCanvas(null, font, scale);
    }

    private boolean onClick(double mx, double my, int button) {
        DungeonsCanvas c = measure();

        if (confirming) {                            // the dialog owns all input while it is up
            ConfirmLayout layout = confirmLayout(c);
            for (int i = 0; i < layout.buttons().length; i++)
                if (layout.buttons()[i].contains(mx, my)) { answerConfirm(i); return true; }
            if (!layout.box().contains(mx, my)) answerConfirm(buttonCount() - 1); // outside: the last (back) answer
            return true;
        }
        keyboardFocus = false;

        if (capturingKey != null) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_1) {
                capturingKey = null;                 // a left click cancels the capture
            } else {
                finishCapture(KeyCombo.mouse(button, comboModifiers(clickModifiers)));
            }
            return true;
        }
        if (choiceOpen != null) {                    // an open drop-down: pick or dismiss
            ConfigEntry<?> open = choiceOpen;
            int hit = choiceAt(c, mx, my);
            choiceOpen = null;
            if (hit >= 0 && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) pickChoice(open, hit);
            return true;
        }

        if (registryOpen != null) {
            Rect popup = registryPopupRect(c);
            if (popup.contains(mx, my)) {
                if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                    int itemH = registryItemH();
                    int clickedIdx = (int) ((my - popup.y() + registryScroll) / itemH);
                    if (clickedIdx >= 0 && clickedIdx < filteredRegistryIds.size()) {
                        pickRegistryItem(registryOpen, filteredRegistryIds.get(clickedIdx));
                    }
                }
                return true; // clicks inside the popup never reach what is behind it
            }

            // Outside the popup: dismiss unless the click is on the entry's own text box.
            if (!DungeonsUi.inside(mx, my, boxX, valueBoxY(entryY(registryOpen)), boxW, valueBoxH())) {
                closeRegistry();
            }
        }

        if (editingEntry != null) {                  // a click inside the field just moves the caret
            if (DungeonsUi.inside(mx, my, boxX, valueBoxY(entryY(editingEntry)), boxW, valueBoxH())) {
                editField.click(c, DungeonsFonts.Role.BODY, CAP, (float) (mx - boxX - u(8)));
                if (editingEntry.hasRegistry()) openRegistry(editingEntry);
                return true;
            }
            stopEditing(true);
        }
        if (listMode() && DungeonsUi.inside(mx, my, listX, entrySearchY, rowW, searchH)) {
            clickSearch(c, allEntriesSearchField, searchField, mx);
            return true;
        }
        allEntriesSearchField.blur();
        if (DungeonsUi.inside(mx, my, listX, searchY, rowW, searchH)) {
            clickSearch(c, searchField, allEntriesSearchField, mx);
            return true;
        }
        searchField.blur();

        if (button == GLFW.GLFW_MOUSE_BUTTON_1) {   // left click: header, tabs, footer, scrollbar
            if (closeButton().contains(mx, my)) {
                DungeonsUi.click();
                onClose();
                return true;
            }
            Rect tabs = tabArea(c);
            List<Rect> rects = tabRects(c);
            int cy = tabH / 2;
            int chipH = DungeonsDraw.chipHeight(c, CAP);
            if (my < tabH && mx < tabs.x() && mx >= marginX - 4) { // the [Q] chip
                press("Q");
                cycleCategory(-1);
                return true;
            }
            if (my < tabH && mx >= tabs.x() + tabs.w() && mx < tabs.x() + tabs.w() + DungeonsDraw.chipWidth(c, "E", CAP) + u(16) && Math.abs(my - cy) <= chipH) {
                press("E");
                cycleCategory(1);
                return true;
            }
            if (tabs.contains(mx, my)) {
                for (int i = 0; i < rects.size(); i++) if (rects.get(i).contains(mx, my)) {
                    selectCategory(categories.get(i));
                    return true;
                }
            }
            Rect mute = mutePrompt(c);
            if (mute != null && mute.contains(mx, my)) {
                toggleMute();
                return true;
            }
            if (backPrompt(c).contains(mx, my)) {
                press("ESC");
                DungeonsUi.click();
                onClose();
                return true;
            }
            if (savePrompt(c).contains(mx, my)) {
                press("ENTER");
                DungeonsUi.click();
                confirmAction();
                return true;
            }
            // Scrollbar: a click jumps there and starts dragging.
            int sx = listX + listW - scrollW;
            if (maxScroll() > 0 && DungeonsUi.inside(mx, my, sx - u(4), contentY, scrollW + u(8), contentH)) {
                draggingScrollbar = true;
                scrollToMouse(my);
                return true;
            }
        }

        ConfigEntry<?> entry = entryAt(mx, my);
        if (entry == null) return false;
        if (listMode()) {
            if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;
            selectedEntry = entry;
            activate(entry);
            return true;
        }
        if (entry.isLocked() || entry.isNote()) { selectedEntry = entry; return true; }

        // Right-click: reset to default.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            DungeonsUi.click();
            entry.resetToDefault();
            selectedEntry = entry;
            changed(entry);
            return true;
        }
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return false;

        selectedEntry = entry;
        int ry = entryY(entry);
        Control control = control(entry);

        if (control == Control.TOGGLE) {
            activate(entry);
            return true;
        }
        if (control == Control.ACTION) {
            if (actionBox(c, entry, ry).contains(mx, my)) runAction(entry);
            return true;
        }
        if (control == Control.KEYBIND || control == Control.COLOR) {
            if (DungeonsUi.inside(mx, my, boxX, valueBoxY(ry), boxW, valueBoxH())) activate(entry);
            return true;
        }
        if (control == Control.TEXT) {
            if (DungeonsUi.inside(mx, my, boxX, valueBoxY(ry), boxW, valueBoxH())) {
                activate(entry);
                if (entry.hasRegistry()) openRegistry(entry);
            }
            return true;
        }
        if (control == Control.CHOICES) {
            if (choiceBox(c, entry, ry).contains(mx, my)) openChoices(entry);
            return true;
        }
        // Slider: a click on the track sets the value and starts dragging.
        if (mx >= sliderX - u(6) && mx <= sliderX + sliderW + u(6)) {
            draggingSlider = entry;
            setSliderFromMouse(entry, mx);
        }
        return true;
    }

    /** A click on one of the two search boxes: focus it, clear and blur the other one, and
     *  place the caret. */
    private void clickSearch(DungeonsCanvas c, DungeonsTextField field, DungeonsTextField other, double mx) {
        if (!field.focused) {
            if (!other.value().isEmpty()) {
                other.setValue("");
                searchChanged();
            }
            other.blur();
            field.focus(false);
        }
        field.click(c, DungeonsFonts.Role.BODY, CAP, (float) (mx - searchTextX()));
    }

    /**
     * Activates an entry (click / Space): opens a mod row or a searched option's screen, flips a
     * toggle, starts editing text or a color, opens a drop-down, runs an action or captures a key.
     */
    private void activate(ConfigEntry<?> entry) {
        // Actions and keybinds play their click themselves.
        Control quiet = modRows.containsKey(entry) || entry.isLocked() ? null : control(entry);
        if (quiet != Control.ACTION && quiet != Control.KEYBIND) DungeonsUi.click();
        DungeonConfig mod = modRows.get(entry);
        if (mod != null) {
            openMod(mod);
            return;
        }
        if (listMode() && entry.getOwner() != null) {
            // An option found by the all-options search opens in its mod's screen.
            openModEntry(entry.getOwner(), entry);
            return;
        }
        if (entry.isLocked()) return;
        if (control(entry) == Control.TOGGLE) {
            @SuppressWarnings("unchecked")
            ConfigEntry<Boolean> toggle = (ConfigEntry<Boolean>) entry;
            toggle.setValue(!toggle.getLocalValue());
            changed(entry);
        } else if (control(entry) == Control.TEXT || control(entry) == Control.COLOR) {
            startEditing(entry);
        } else if (control(entry) == Control.CHOICES) {
            openChoices(entry);
        } else if (control(entry) == Control.ACTION) {
            runAction(entry);
        }
        else if (control(entry) == Control.KEYBIND) {
            startCapture(entry);
        }
    }

    /** Arrow-key adjust of the focused entry: set a toggle, move to the previous/next choice, or one slider step. */
    private void step(ConfigEntry<?> entry, int dir) {
        if (listMode()) return;
        if (entry.isLocked()) return;

        Control control = control(entry);
        if (control == Control.TOGGLE) {
            @SuppressWarnings("unchecked")
            ConfigEntry<Boolean> toggle = (ConfigEntry<Boolean>) entry;
            if (toggle.getLocalValue() != (dir > 0)) {
                DungeonsUi.click();
                toggle.setValue(dir > 0);
                changed(entry);
            }
        }
        else if (control == Control.CHOICES) {
            int index = entry.getChoices().indexOf(entry.getLocalValue());
            int next = Mth.clamp(index < 0 ? 0 : index + dir, 0, entry.getChoices().size() - 1);
            if (next != index) pickChoice(entry, next);
        } else if (control == Control.SLIDER) {
            double v = ((Number) entry.getLocalValue()).doubleValue();
            entry.setClamped(snap(entry, v + dir * entry.getStep()));
            changed(entry);
        }
    }

    private boolean onDrag(double mx, double my) {
        if (draggingSlider != null) {
            setSliderFromMouse(draggingSlider, mx);
            return true;
        }
        if (draggingScrollbar) {
            scrollToMouse(my);
            return true;
        }
        return false;
    }

    private void onRelease(int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;
        if (draggingSlider != null) {
            DungeonsUi.click();
            changed(draggingSlider);
        }
        draggingSlider = null;
        draggingScrollbar = false;
    }

    private boolean onScroll(double mx, double my, double verticalAmount) {
        if (confirming) return true; // nothing behind the dialog moves
        choiceOpen = null;
        // Wheel over the registry popup scrolls the popup.
        if (registryOpen != null) {
            Rect popup = registryPopupRect(measure());
            if (popup.contains(mx, my)) {
                int itemH = registryItemH();
                registryScroll -= (int) (verticalAmount * itemH * 2.0);
                int maxScroll = Math.max(0, filteredRegistryIds.size() * itemH - popup.h());
                registryScroll = Mth.clamp(registryScroll, 0, maxScroll);
                return true;
            }
        }

        if (DungeonsUi.inside(mx, my, listX, contentY, listW, contentH)) {
            stopEditing(true);                       // scrolling away commits a pending text edit
            scroll -= (int) (verticalAmount * (rowH + rowGap));
            clampScroll();
            return true;
        }
        // Wheel over the tab strip steps through the categories, like Q/E.
        if (my < tabH && verticalAmount != 0) {
            press(verticalAmount > 0 ? "Q" : "E");
            cycleCategory(verticalAmount > 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    private boolean onChar(int codePoint) {
        if (confirming || capturingKey != null) return true; // typing is swallowed
        if (editingEntry != null) {
            boolean modified = editField.charTyped(codePoint);
            if (modified && editingEntry.hasRegistry()) {
                if (registryOpen == null) openRegistry(editingEntry);
                else updateRegistryFilter();
            }
            return modified;
        }
        if (allEntriesSearchField.focused) {
            searchEdited(allEntriesSearchField, searchField, f -> f.charTyped(codePoint));
            return true;
        }
        if (searchField.focused) {
            searchEdited(searchField, allEntriesSearchField, f -> f.charTyped(codePoint));
            return true;
        }
        return false;
    }

    /** Runs one edit against a search field; when its text changed, the other search field is
     *  cleared and the list rebuilt. */
    private boolean searchEdited(DungeonsTextField active, DungeonsTextField other, Predicate<DungeonsTextField> edit) {
        String before = active.value();
        boolean changed = edit.test(active);
        if (!before.equals(active.value())) {
            if (!other.value().isEmpty()) {
                other.setValue("");
            }
            searchChanged();
        }
        return changed;
    }

    /** Keys in a focused search field: Enter or Down leave the field for the list, Esc clears it
     *  (and blurs it once empty), other keys edit. Null when the key was not handled. */
    @Nullable
    private Boolean searchKey(DungeonsTextField active, DungeonsTextField other, int keyCode, boolean control, boolean enter, boolean esc) {
        if (enter || keyCode == GLFW.GLFW_KEY_DOWN) {
            active.blur();
            moveSelection(0);
            return true;
        } else if (esc) {
            if (!active.value().isEmpty()) {
                active.setValue("");
                searchChanged();
            } else active.blur();
            return true;
        } else if (searchEdited(active, other, f -> f.keyPressed(keyCode, control))) {
            return true;
        }
        return null;
    }

    @Nullable
    private Boolean onKey(int keyCode, boolean control, boolean shift) {
        boolean enter = keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER;
        boolean esc = keyCode == GLFW.GLFW_KEY_ESCAPE;
        if (confirming) {
            if (enter) answerConfirm(0);
            else if ((keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) && buttonCount() > 2) answerConfirm(1); // the middle answer has its own key
            else if (esc) answerConfirm(buttonCount() - 1);
            return true;          // every key stays with the dialog
        }
        if (capturingKey != null) {
            captureKey(keyCode, keyModifiers);
            return true;
        }
        if (choiceOpen != null) {                    // arrows move the highlight, Enter/Space picks
            int count = choiceOpen.getChoices().size();
            if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
                choiceHover = Mth.clamp((choiceHover < 0 ? 0 : choiceHover) + (keyCode == GLFW.GLFW_KEY_UP ? -1 : 1), 0, count - 1);
                return true;
            }
            if (enter || keyCode == GLFW.GLFW_KEY_SPACE) {
                ConfigEntry<?> entry = choiceOpen;
                choiceOpen = null;
                pickChoice(entry, choiceHover);
                return true;
            }
            if (esc) {
                choiceOpen = null;
                return true;
            }
            return true;   // other keys are swallowed while the drop-down is open
        }
        if (registryOpen != null) {                     // registry popup navigation and picking
            if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
                int count = filteredRegistryIds.size();
                if (count > 0) {
                    registryHover = Mth.clamp(registryHover + (keyCode == GLFW.GLFW_KEY_UP ? -1 : 1), 0, count - 1);
                    int itemH = registryItemH();
                    int iy = registryHover * itemH;
                    Rect popup = registryPopupRect(measure());
                    if (iy < registryScroll) registryScroll = iy;
                    if (iy + itemH > registryScroll + popup.h()) registryScroll = iy + itemH - popup.h();
                }
                return true;
            } else if (enter || keyCode == GLFW.GLFW_KEY_TAB) {
                if (registryHover >= 0 && registryHover < filteredRegistryIds.size()) {
                    pickRegistryItem(registryOpen, filteredRegistryIds.get(registryHover));
                    return true;
                } else if (filteredRegistryIds.size() == 1) {
                    pickRegistryItem(registryOpen, filteredRegistryIds.get(0));
                    return true;                // the only match is taken
                } else if (enter) {
                    closeRegistry();
                    stopEditing(true); // commit the typed text as it is
                    return true;
                }
            }
            if (esc) {
                closeRegistry();
                return true;
            }
            // Other keys fall through to the edit field below.
        }
        if (editingEntry != null) {
            if (enter) {
                stopEditing(true);
                return true;
            }
            if (esc) {
                stopEditing(false);
                return true;
            }
            String prev = editField.value();
            if (editField.keyPressed(keyCode, control)) {
                if (!prev.equals(editField.value()) && editingEntry.hasRegistry()) updateRegistryFilter();
                return true;
            }
            return null;
        }
        if (allEntriesSearchField.focused) {
            return searchKey(allEntriesSearchField, searchField, keyCode, control, enter, esc);
        }
        if (searchField.focused) {
            return searchKey(searchField, allEntriesSearchField, keyCode, control, enter, esc);
        }
        // Ctrl+F focuses the search box; in list mode Ctrl+Shift+F focuses the all-options search.
        if (control && keyCode == GLFW.GLFW_KEY_F) {
            if (listMode() && shift) {
                allEntriesSearchField.focus(true);
            } else {
                searchField.focus(true);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_M && DungeonsMusic.available()) {
            toggleMute();
            return true;
        }
        // Q/E step through the category tabs.
        if (keyCode == GLFW.GLFW_KEY_Q) {
            press("Q");
            cycleCategory(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_E) {
            press("E");
            cycleCategory(1);
            return true;
        }
        // Up/Down move the row selection.
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            moveSelection(keyCode == GLFW.GLFW_KEY_UP ? -1 : 1);
            return true;
        }
        // Left/Right, Space and Backspace/Delete act only on a keyboard-moved selection.
        ConfigEntry<?> focus = keyboardFocus ? selectedEntry : null;
        if (focus != null && (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT)) {
            step(focus, keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : -1);
            return true;
        }
        if (focus != null && keyCode == GLFW.GLFW_KEY_SPACE) {
            activate(focus);
            return true;
        }
        // Backspace/Delete reset the focused entry to its default.
        if (focus != null && !listMode() && !focus.isLocked() && focus.isStored()
                && (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE)) {
            DungeonsUi.click();
            focus.resetToDefault();
            changed(focus);
            return true;
        }
        if (enter) {                            // Enter: same as the footer's primary prompt
            press("ENTER");
            DungeonsUi.click();
            confirmAction();
            return true;
        }
        if (esc) press("ESC");
        return null;                              // Esc closes the screen via super.keyPressed.
    }

    /** Moves the keyboard selection by {@code dir} rows (0 = select the hovered or first row) and
     *  scrolls it into view. */
    private void moveSelection(int dir) {
        List<ConfigEntry<?>> rows = new ArrayList<>();
        for (Item it : items) {
            if (it.entry() != null) rows.add(it.entry());
        }
        if (rows.isEmpty()) return;
        int cur = selectedEntry != null && keyboardFocus ? rows.indexOf(selectedEntry) : -1;
        if (cur < 0) {
            // Start from the hovered row; otherwise Down starts at the top and Up at the bottom.
            ConfigEntry<?> hover = hoveredEntry;
            cur = hover != null ? rows.indexOf(hover)
                    : dir < 0 ? rows.size() : -1;
            if (hover != null) dir = 0;
        }
        cur = Mth.clamp(cur + dir, 0, rows.size() - 1);
        selectedEntry = rows.get(cur);
        keyboardFocus = true;
        DungeonsUi.click();
        // Keep the selection on screen.
        int rowY = entryY(selectedEntry) - contentY + scroll;
        if (rowY < scroll) scroll = rowY;
        if (rowY + rowH > scroll + contentH) scroll = rowY + rowH - contentH;
        clampScroll();
    }

    /** A search edit: scroll back to the top and rebuild the list. */
    private void searchChanged() {
        scroll = 0;
        rebuildItems();
    }

    /** A value changed: flash its row and refresh the background, music or FFmpeg offer when it is
     *  one of the appearance entries; a blur change re-requests the background after 450 ms. */
    private void changed(ConfigEntry<?> entry) {
        flashes.computeIfAbsent(entry, k -> new DungeonsAnim.Timer()).start();
        Appearance a = config == null ? null : config.appearance();
        if (a == null) return;
        if (entry == a.background() || entry == a.fps()) requestBackground();
        if (entry == a.music()) music = ScreenMedia.music(media());
        if (entry == a.background() || entry == a.music()) maybeOfferFfmpeg();
        if (entry == a.blur()) backgroundDueAt = DungeonsAnim.millis() + 450L;
    }

    /** Steps through the visible categories, wrapping around. */
    private void cycleCategory(int direction) {
        if (categories.isEmpty()) return;
        int at = Math.max(0, categories.indexOf(selectedCategory));
        selectCategory(categories.get(Math.floorMod(at + direction, categories.size())));
    }

    /** Switches the selected tab: clears the searches, selection and scroll, and starts the slide. */
    private void selectCategory(String category) {
        DungeonsUi.click();
        stopEditing(true);
        capturingKey = null;
        int from = categories.indexOf(selectedCategory);
        int to = categories.indexOf(category);
        tabDirection = to >= from ? 1 : -1;
        tabTimer.start();
        selectedCategory = category;
        selectedEntry = null;
        keyboardFocus = false;
        if (!searchField.value().isEmpty()) {
            searchField.setValue("");
        }
        if (!allEntriesSearchField.value().isEmpty()) {
            allEntriesSearchField.setValue("");
        }
        searchField.blur();
        allEntriesSearchField.blur();
        scroll = 0;
        scrollAnim.snap(0f);
        selectAlpha.snap(0f);
        rebuildItems();
    }

    /** Saves the config. {@code then} runs right after, or after the restart notice when a changed
     *  entry needs one; a failed save shows in the footer and does not run it. */
    private void save(Runnable then) {
        stopEditing(true);
        if (config == null) {                       // the list screen has nothing to save
            then.run();
            return;
        }
        RestartType saving = restartNeededForChanges();
        saveFailed = !config.save();
        savedOnce = true;
        savedTimer.start();
        if (saveFailed) return;
        config.notifySaved();
        categories = visibleCategories();
        if (!categories.isEmpty() && !categories.contains(selectedCategory)) selectedCategory = categories.get(0);
        rebuildItems();
        snapshot();                             // saved values are the new clean state
        if (saving != RestartType.NONE) showDialog(restartDialog(saving, then));
        else then.run();
    }

    /** The strongest restart requirement among the entries changed since the last save; a world
     *  restart only counts while in a world. */
    private RestartType restartNeededForChanges() {
        RestartType need = RestartType.NONE;
        for (ConfigEntry<?> entry : entries()) {
            if (!Objects.equals(entry.getLocalValue(), savedValues.get(entry))) {
                RestartType effect = entry.getRestartType();
                boolean counts = effect == RestartType.GAME
                        || (effect == RestartType.WORLD && ConfigSync.inWorld());
                if (counts) need = need.with(effect);
            }
        }
        return need;
    }

    /** The primary action: saves a mod's settings, or in list mode opens the focused mod or option. */
    private void confirmAction() {
        if (!listMode()) {
            save(() -> { });
            return;
        }
        ConfigEntry<?> selected = focusEntry();
        if (selected != null) {
            if (modRows.containsKey(selected)) {
                openMod(modRows.get(selected));
            } else if (selected.getOwner() != null) {
                openModEntry(selected.getOwner(), selected);
            }
        }
    }

    /**
     * Called every frame: when the config's revision or the visibility of its entries changed,
     * recomputes the tabs and the list. Locked entries and entries not yet in the snapshot take
     * their current value as saved, so they never count as unsaved changes.
     */
    private void refreshEntries() {
        if (config == null) return;
        int revision = config.revision();
        long visibility = visibilitySignature();
        if (revision == seenRevision && visibility == seenVisibility) return;
        boolean first = seenRevision == Integer.MIN_VALUE;
        seenRevision = revision;
        seenVisibility = visibility;
        if (first) return; // the first pass is the initial state, not a change
        categories = visibleCategories();
        if (!categories.isEmpty() && !categories.contains(selectedCategory)) selectedCategory = categories.get(0);
        for (ConfigEntry<?> entry : config.entries()) {
            if (entry.isLocked() || !savedValues.containsKey(entry)) {
                savedValues.put(entry, entry.getLocalValue());
            }
        }
        rebuildItems();
    }

    /** A hash of the visibility of every entry with a visibility condition. */
    private long visibilitySignature() {
        long hash = 1L;
        int index = 0;
        for (ConfigEntry<?> entry : config.entries()) {
            index++;
            if (entry.hasVisibilityCondition()) {
                hash = hash * 31L + (entry.isVisible() ? index : -index);
            }
        }
        return hash;
    }

    /** Snapshot of all current values: the baseline for the unsaved check. */
    private void snapshot() {
        savedValues.clear();
        for (ConfigEntry<?> entry : entries()) {
            savedValues.put(entry, entry.getLocalValue());
        }
    }

    /**
     * Whether anything should be saved before leaving: a value differs from its snapshot, or a text
     * edit is in flight that differs from the entry's value.
     */
    private boolean unsaved() {
        // The mod list has nothing of its own to save.
        if (listMode()) return false;
        for (ConfigEntry<?> entry : entries()) {
            if (!Objects.equals(entry.getLocalValue(), savedValues.get(entry))) return true;
        }
        return editingEntry != null && !editField.value().equals(editingEntry.toEditText());
    }

    /** Begins an inline text edit of an entry, opening its registry popup when it has one. */
    private void startEditing(ConfigEntry<?> entry) {
        stopEditing(true); // commit any edit in progress
        editingEntry = entry;
        editField.setValue(entry.toEditText());
        editField.focus(true);
        searchField.blur();
        allEntriesSearchField.blur();
        if (entry.hasRegistry()) {
            openRegistry(entry);
        }
    }

    /** Ends the text edit and closes the registry popup. With {@code save}, writes the text through
     *  {@link ConfigEntry#setFromEditText(String)} and flashes the row when it was accepted. */
    private void stopEditing(boolean save) {
        if (editingEntry == null) {
            return;
        }
        ConfigEntry<?> entry = editingEntry;
        editingEntry = null;
        editField.blur();
        closeRegistry();
        if (save && entry.setFromEditText(editField.value())) {
            changed(entry);
        }
    }

    private void scrollToMouse(double my) {
        int thumbH = scrollThumbHeight();
        float t = (float) ((my - contentY - thumbH / 2.0) / Math.max(1, contentH - thumbH));
        scroll = Math.round(Mth.clamp(t, 0f, 1f) * maxScroll());
    }

    private int entryY(ConfigEntry<?> entry) {
        for (Item it : items) if (it.entry() == entry) return contentY + it.y() - scroll;
        return -1000;
    }

    /** The entry whose row contains the point, or null. */
    @Nullable private ConfigEntry<?> entryAt(double mx, double my) {
        if (!DungeonsUi.inside(mx, my, listX, contentY, rowW, contentH)) return null;
        for (Item it : items) {
            if (it.entry() == null) continue;
            int ry = contentY + it.y() - scroll;
            if (DungeonsUi.inside(mx, my, listX, ry, rowW, it.h())) return it.entry();
        }
        return null;
    }

    private void setSliderFromMouse(ConfigEntry<?> entry, double mx) {
        if (!entry.hasRange()) return;
        float t = Mth.clamp((float) ((mx - sliderX) / sliderW), 0f, 1f);
        double minValue = ((Number) entry.getMinValue()).doubleValue();
        double maxValue = ((Number) entry.getMaxValue()).doubleValue();
        entry.setClamped(snap(entry, minValue + t * (maxValue - minValue)));
    }

    /** Snaps a value to the entry's step grid, counted from its minimum, then rounds integers
     *  whole and other numbers to six decimals. */
    private static double snap(ConfigEntry<?> entry, double value) {
        double step = entry.getStep();
        double min = entry.hasRange() ? ((Number) entry.getMinValue()).doubleValue() : 0.0;
        double snapped = min + Math.round((value - min) / step) * step;
        return entry.getType() == Integer.class || entry.getType() == Long.class
                ? Math.round(snapped)
                : Math.round(snapped * 1_000_000.0) / 1_000_000.0;
    }

    /** Slider fill fraction, 0 (min) to 1 (max); 0 without a range. */
    private float sliderFraction(ConfigEntry<?> entry) {
        if (!entry.hasRange()) return 0f;
        double minValue = ((Number) entry.getMinValue()).doubleValue();
        double maxValue = ((Number) entry.getMaxValue()).doubleValue();
        double value = ((Number) entry.getLocalValue()).doubleValue();
        return maxValue <= minValue ? 0f : (float) Mth.clamp((value - minValue) / (maxValue - minValue), 0, 1);
    }

    /** A drop-down's value box, sized to its widest choice, capped at the value column. */
    private Rect choiceBox(DungeonsCanvas c, ConfigEntry<?> entry, int ry) {
        float textW = 0;
        for (Object choice : entry.getChoices()) {
            textW = Math.max(textW, c.width(formatValue(entry, choice).toUpperCase(Locale.ROOT), DungeonsFonts.Role.VALUE, CAP));
        }
        // Leave room for the trailing down-arrow.
        int w = Math.min(boxW, Math.max(u(90), Math.round(textW) + u(24) + DungeonsDraw.arrowDownWidth(p)));
        return new Rect(boxX, valueBoxY(ry), w, valueBoxH());
    }

    /** The drop-down list rect: below the box, or above it when it does not fit below. */
    private Rect choiceList(DungeonsCanvas c) {
        ConfigEntry<?> entry = choiceOpen;
        Rect box = choiceBox(c, entry, entryY(entry));
        int h = box.h() * entry.getChoices().size();
        int y = box.y() + box.h() + u(2);
        if (y + h > bodyBottom && box.y() - u(2) - h >= bodyTop) y = box.y() - u(2) - h;
        return new Rect(box.x(), y, box.w(), h);
    }

    /** The option index under the cursor, or -1 outside the open drop-down. */
    private int choiceAt(DungeonsCanvas c, double mx, double my) {
        if (choiceOpen == null) return -1;
        Rect list = choiceList(c);
        if (!list.contains(mx, my)) return -1;
        int itemH = list.h() / choiceOpen.getChoices().size();
        return Math.min(choiceOpen.getChoices().size() - 1, (int) ((my - list.y()) / itemH));
    }

    private void openChoices(ConfigEntry<?> entry) {
        DungeonsUi.click();
        choiceOpen = entry;
        choiceHover = entry.getChoices().indexOf(entry.getLocalValue());
        choiceTimer.start();
    }

    private void pickChoice(ConfigEntry<?> entry, int index) {
        List<?> choices = entry.getChoices();
        if (index < 0 || index >= choices.size()) return;
        DungeonsUi.click();
        @SuppressWarnings({"unchecked", "rawtypes"})
        ConfigEntry raw = entry;
        raw.setValue(choices.get(index));
        changed(entry);
    }

    /** The open drop-down, drawn on top of everything. */
    private void drawChoices(DungeonsCanvas c, int mx, int my) {
        ConfigEntry<?> entry = choiceOpen;
        if (entry == null) return;
        Rect list = choiceList(c);
        float open = DungeonsAnim.easeOut(choiceTimer.progress(140L));
        float alpha = c.alpha;
        c.alpha = alpha * open;
        List<?> choices = entry.getChoices();
        int itemH = list.h() / choices.size();
        c.rect(list.x() - 1, list.y() - 1, list.w() + 2, list.h() + 2, DungeonsTheme.DROPDOWN_BG);
        c.boxOutline(list.x() - 1, list.y() - 1, list.w() + 2, list.h() + 2, p, DungeonsTheme.DROPDOWN_BORDER);
        int hover = choiceAt(c, mx, my);
        if (hover >= 0) choiceHover = hover;
        for (int i = 0; i < choices.size(); i++) {
            int ry = list.y() + i * itemH;
            boolean selected = choices.get(i).equals(entry.getLocalValue());
            if (selected) c.rect(list.x(), ry, list.w(), itemH, DungeonsTheme.DROPDOWN_SELECTED);
            if (i == choiceHover) c.rect(list.x(), ry, list.w(), itemH, DungeonsTheme.DROPDOWN_HOVER);
            String text = formatValue(entry, choices.get(i)).toUpperCase(Locale.ROOT);
            c.textMid(text, DungeonsFonts.Role.VALUE, CAP, list.x() + u(8), ry + itemH / 2, selected ? DungeonsTheme.ACCENT_LIGHT : i == choiceHover ? DungeonsTheme.VALUE : DungeonsTheme.LABEL);
        }
        c.alpha = alpha;
    }

    private void openRegistry(ConfigEntry<?> entry) {
        if (!entry.hasRegistry()) return;
        registryOpen = entry;
        registryHover = -1;
        registryScroll = 0;
        registryTimer.start();
        // The popup opens filtered by the text under the caret.
        updateRegistryFilter();
    }

    private void closeRegistry() {
        registryOpen = null;
        registryHover = -1;
        registryScroll = 0;
        filteredRegistryIds = List.of();
        lastRegistryQuery = "";
    }

    /** The [start, end) range of the comma-separated item the caret is in, leading whitespace
     *  skipped. */
    private int[] tokenBounds() {
        String value = editField.value();
        int caret = Math.min(editField.caret(), value.length());
        int start = value.lastIndexOf(',', caret - 1);
        int end = value.indexOf(',', caret);
        if (end == -1) end = value.length();
        int itemStart = start == -1 ? 0 : start + 1;
        while (itemStart < end && Character.isWhitespace(value.charAt(itemStart))) itemStart++;
        return new int[] { itemStart, end };
    }

    /** The text the registry popup filters by: the whole field, or for a list the item under the
     *  caret. */
    private String currentEditingToken() {
        if (editingEntry == null) return "";
        if (!editingEntry.isList()) return editField.value().trim();
        int[] item = tokenBounds();
        return editField.value().substring(item[0], item[1]).trim();
    }

    /** Re-filters the registry ids against the text under the caret. */
    private void updateRegistryFilter() {
        if (registryOpen == null) { filteredRegistryIds = List.of(); return; }
        String query = currentEditingToken().toLowerCase(Locale.ROOT);
        lastRegistryQuery = query;
        List<String> all = registryOpen.getRegistryIds();
        if (query.isEmpty()) {
            filteredRegistryIds = all;
        } else {
            List<String> matches = new ArrayList<>();
            for (String id : all) if (id.toLowerCase(Locale.ROOT).contains(query)) matches.add(id);
            filteredRegistryIds = matches;
        }
        registryScroll = 0;
        registryHover = -1;
    }

    private void pickRegistryItem(ConfigEntry<?> entry, String pickedId) {
        DungeonsUi.click();
        if (!entry.isList()) {
            editField.setValue(pickedId);
            closeRegistry();
            stopEditing(true);
            changed(entry);
        } else {
            // Replace the item under the caret with the pick.
            String text = editField.value();
            int[] item = tokenBounds();
            String frontText = text.substring(0, item[0]);
            String tail = text.substring(item[1]);
            // Refuse a pick that would go over the entry's maximum number of items.
            List<String> current = parseCommaSeparated(frontText + pickedId + tail);
            int maxEntries = entry.getMaxEntries() != null ? entry.getMaxEntries() : 0;
            if (maxEntries > 0 && current.size() > maxEntries) {
                return;
            }
            String newValue;
            if (tail.isEmpty() || tail.matches("^\\s*,?\\s*$")) {
                // At the end: add ", " for the next item unless the list is now full.
                if (maxEntries > 0 && current.size() >= maxEntries) {
                    newValue = frontText + pickedId; // no trailing comma on the final item
                } else {
                    newValue = frontText + pickedId + ", ";
                }
            } else {
                newValue = frontText + pickedId + tail;
            }
            editField.setValue(newValue);

            // A full list closes the popup; otherwise it re-filters for the next item.
            if (maxEntries > 0 && current.size() >= maxEntries) {
                closeRegistry();
            } else {
                updateRegistryFilter();
            }
            // Commit the list right away.
            entry.setListFromCommaSeparated(editField.value());
            changed(entry);
        }
    }

    /** Splits comma-separated text into a trimmed list without empty items. */
    private static List<String> parseCommaSeparated(String text) {
        if (text == null || text.isBlank()) return List.of();
        String[] parts = text.split(",");
        List<String> result = new ArrayList<>();
        for (String p : parts) {
            String trimmed = p.trim();
            if (!trimmed.isEmpty()) result.add(trimmed);
        }
        return result;
    }

    /** The registry popup rect: up to 7 rows below the text box, or above it when it does not fit. */
    private Rect registryPopupRect(DungeonsCanvas c) {
        if (registryOpen == null) return new Rect(0, 0, 0, 0);
        int by = valueBoxY(entryY(registryOpen)), bw = boxW, bh = valueBoxH();
        int itemH = registryItemH();
        int visibleCount = Math.min(7, Math.max(1, filteredRegistryIds.size()));
        int popupH = visibleCount * itemH;
        int popupY = by + bh + u(2);
        if (popupY + popupH > bodyBottom && by - u(2) - popupH >= bodyTop) {
            popupY = by - u(2) - popupH;
        }
        return new Rect(boxX, popupY, bw, popupH);
    }

    private void drawRegistryPopup(DungeonsCanvas c, int mx, int my) {
        if (registryOpen == null) return;
        Rect popup = registryPopupRect(c);
        float open = DungeonsAnim.easeOut(registryTimer.progress(140L));
        float alpha = c.alpha;
        c.alpha = alpha * open;
        c.rect(popup.x() - 1, popup.y() - 1, popup.w() + 2, popup.h() + 2, DungeonsTheme.DROPDOWN_BG);
        c.boxOutline(popup.x() - 1, popup.y() - 1, popup.w() + 2, popup.h() + 2, p, DungeonsTheme.DROPDOWN_BORDER);

        int itemH = registryItemH();
        if (filteredRegistryIds.isEmpty()) {
            // No matches: the popup stays open with a hint.
            String noEntries = t("dungeonconfig.screen.registry.no_matches", "No matching registry entries");
            c.textMid(c.trim(noEntries, DungeonsFonts.Role.BODY, CAP, popup.w() - u(16)), DungeonsFonts.Role.BODY, CAP, popup.x() + u(8), popup.y() + popup.h() / 2, DungeonsTheme.MUTED);
            c.alpha = alpha;
            return;
        }

        int totalHeight = filteredRegistryIds.size() * itemH;
        int maxScroll = Math.max(0, totalHeight - popup.h());
        registryScroll = Mth.clamp(registryScroll, 0, maxScroll);

        // The item under the mouse becomes the highlighted one.
        if (popup.contains(mx, my)) {
            int idx = (my - popup.y() + registryScroll) / itemH;
            if (idx >= 0 && idx < filteredRegistryIds.size()) {
                registryHover = idx;
            }
        }

        // An id equal to the text under the caret is marked as current.
        String currentToken = currentEditingToken().toLowerCase(Locale.ROOT);
        c.scissor(popup.x(), popup.y(), popup.x() + popup.w(), popup.y() + popup.h());
        int firstIdx = Math.max(0, registryScroll / itemH);
        int lastIdx = Math.min(filteredRegistryIds.size() - 1, (registryScroll + popup.h()) / itemH + 1);
        boolean scrollable = maxScroll > 0;
        int taken = scrollable ? 2 : 0;
        int maxTxt = popup.w() - u(16) - taken;

        for (int i = firstIdx; i <= lastIdx; i++) {
            int iy = popup.y() + i * itemH - registryScroll;
            String id = filteredRegistryIds.get(i);
            boolean marked = id.equalsIgnoreCase(currentToken);
            if (marked) c.rect(popup.x(), iy, popup.w() - taken, itemH, DungeonsTheme.DROPDOWN_SELECTED);
            if (i == registryHover) c.rect(popup.x(), iy, popup.w() - taken, itemH, DungeonsTheme.DROPDOWN_HOVER);
            String txt = c.trim(id, DungeonsFonts.Role.VALUE, CAP, maxTxt);
            c.textMid(txt, DungeonsFonts.Role.VALUE, CAP, popup.x() + u(8), iy + itemH / 2, marked ? DungeonsTheme.ACCENT_LIGHT : i == registryHover ? DungeonsTheme.VALUE : DungeonsTheme.LABEL);
        }
        if (scrollable) {
            int scrollX = popup.x() + popup.w() - taken;
            int thumbH = Math.max(u(12), (int) ((float) popup.h() / totalHeight * popup.h()));
            int thumbY = popup.y() + (int) ((popup.h() - thumbH) * ((float) registryScroll / maxScroll));
            DungeonsDraw.scrollbar(c, scrollX, popup.y(), popup.h(), thumbY, thumbH, p, false);
        }
        c.endScissor();
        c.alpha = alpha;
    }

    // Formatting.

    /** A value as the detail column and tooltip show it. */
    private String describe(ConfigEntry<?> entry, Object value) {
        if (value instanceof KeyCombo combo) return keyComboName(combo);
        if (entry.isColor() && value instanceof Integer argb) {
            return ConfigEntry.formatColor(argb, entry.hasAlpha());
        }
        if (value instanceof Boolean) return ((Boolean) value) ? t("dungeonconfig.screen.value.on", "On") : t("dungeonconfig.screen.value.off", "Off");
        // An empty text reads "Empty".
        if (value instanceof String s) {
            return s.isEmpty() ? t("dungeonconfig.screen.text.empty", "Empty") : s;
        }
        return formatValue(entry, value);
    }

    /** "Options" for a choice set, "Range" for numeric limits. */
    private static String rangeLabel(ConfigEntry<?> entry) {
        return entry.hasChoices()
                ? t("dungeonconfig.screen.detail.options", "Options")
                : t("dungeonconfig.screen.detail.range", "Range");
    }

    /** The allowed choices, or "min - max", or null when the entry has neither. */
    @Nullable
    private String range(ConfigEntry<?> entry) {
        if (entry.hasChoices()) {
            List<String> parts = new ArrayList<>();
            for (Object choice : entry.getChoices()) parts.add(formatValue(entry, choice));
            return String.join(", ", parts);
        }
        if (!entry.hasRange()) return null;
        return formatValue(entry, entry.getMinValue()) + " - " + formatValue(entry, entry.getMaxValue());
    }

    /** Formats a value: its configured name, a key combo, a color, a list, or a number with the
     *  entry's unit (or one derived from the entry's name suffix). */
    private static String formatValue(ConfigEntry<?> entry, Object v) {
        String named = entry.getValueName(v);
        if (named != null) return named;
        if (v instanceof KeyCombo combo) return keyComboName(combo);
        if (entry.isColor() && v instanceof Integer argb) {
            return ConfigEntry.formatColor(argb, entry.hasAlpha());
        }
        if (entry.isList() && v instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object item : list) {
                parts.add(String.valueOf(item));
            }
            return "[" + String.join(", ", parts) + "]";
        }
        String num = v instanceof Double ? decimal(((Double) v)) : String.valueOf(v);
        if (entry.getUnit() != null) return num + entry.getUnit();
        if (entry.getName().endsWith("Percent")) return num + "%";
        if (entry.getName().endsWith("Seconds")) return num + " s";
        if (entry.getName().endsWith("Minutes")) return num + " m";
        if (entry.getName().endsWith("Fps")) return num + " FPS";
        return num;
    }

    /** A double rounded to three decimals, without trailing zeros but with at least ".0". */
    private static String decimal(double d) {
        String clean = BigDecimal.valueOf(Math.round(d * 1_000.0) / 1_000.0).stripTrailingZeros().toPlainString();
        return clean.contains(".") ? clean : clean + ".0";
    }

    private static String t(String key, String fallback, Object... args) {
        return Component.translatableWithFallback(key, fallback, args).getString();
    }

    @Override
    public void removed() {
        searchField.blur();
        allEntriesSearchField.blur();
        editField.blur();
        // During a hand-over the next settings screen keeps the background.
        if (!handoff) DungeonsBackground.release();
        DungeonsMusic.close();
        DungeonsFont.collectAll();
        super.removed();
    }

    public void onClose() {
        stopEditing(false);
        if (unsaved()) {
            if (!confirming) showDialog(unsavedDialog());
            return;                                     // ask before leaving with unsaved changes
        }
        leave();
    }

    // Translated names and descriptions.

    /** {@code <modid>.config.<suffix>} when translated, else the shared
     *  {@code dungeonconfig.config.<suffix>}, else null. */
    private String lang(String suffix) {
        String own = (config == null ? "dungeonconfig" : config.modId()) + ".config." + suffix;
        if (Language.getInstance().has(own)) return own;
        String shared = "dungeonconfig.config." + suffix;
        return Language.getInstance().has(shared) ? shared : null;
    }

    /** A translated text with {@code %s} replaced by the config folder. */
    private String text(String key) {
        return Language.getInstance().getOrDefault(key).replace("%s", folderArg());
    }

    /** "config/<modid>", or "config/dungeonconfig" in list mode. */
    private String folderArg() {
        return "config/" + (config == null ? "dungeonconfig" : config.modId());
    }

    /** An entry's shown name: a mod row's mod name, a translation, a note's label, or the
     *  title-cased field name. */
    String optionName(ConfigEntry<?> entry) {
        DungeonConfig mod = modRows.get(entry);
        if (mod != null) return mod.displayName();
        String key = lang("option." + entry.getName());
        if (key != null) return text(key);
        if (entry.getOwner() != null) {
            String modKey = entry.getOwner().modId() + ".config.option." + entry.getName();
            if (Language.getInstance().has(modKey)) return I18n.get(modKey);
        }
        if (entry.isNote() && entry.getLabel() != null) return entry.getLabel();
        return DungeonsUi.titleCase(displayName(entry));
    }

    /** An entry's shown description: a mod row's mod description, a translation, or the entry's
     *  comment, as a sentence. */
    String optionDescription(ConfigEntry<?> entry) {
        DungeonConfig mod = modRows.get(entry);
        if (mod != null) return mod.description();
        String key = lang("option." + entry.getName() + ".desc");
        if (key != null) return DungeonsUi.sentence(text(key));
        if (entry.getOwner() != null) {
            String modKey = entry.getOwner().modId() + ".config.option." + entry.getName() + ".desc";
            if (Language.getInstance().has(modKey)) return DungeonsUi.sentence(I18n.get(modKey));
        }
        return DungeonsUi.sentence(entry.getComment());
    }

    /** A section heading, translated when available, uppercase. */
    String sectionName(String section) {
        String key = lang("section." + section.toLowerCase(Locale.ROOT).replace(' ', '_'));
        return (key != null ? text(key) : section).toUpperCase(Locale.ROOT);
    }

    /** A category name, translated when available. */
    String categoryName(String category) {
        String key = lang("category." + category.toLowerCase(Locale.ROOT).replace(' ', '_'));
        return key != null ? text(key) : category;
    }

    /** The entry's label, or its field name without "Enabled"/"_enabled" and "Percent"/"Seconds"
     *  suffixes, split into words at underscores and capitals. */
    static String displayName(ConfigEntry<?> entry) {
        if (entry.getLabel() != null) return entry.getLabel();
        String field = entry.getName();
        for (String flag : new String[] { "Enabled", "_enabled" }) {
            if (field.endsWith(flag)) field = field.substring(0, field.length() - flag.length());
        }
        for (String unit : new String[] {"Percent", "Seconds"}) {
            if (field.endsWith(unit)) field = field.substring(0, field.length() - unit.length());
        }
        StringBuilder spaced = new StringBuilder();
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            if (c == '_') spaced.append(' ');
            else {
                if (i > 0 && Character.isUpperCase(c) && field.charAt(i - 1) != '_') spaced.append(' ');
                spaced.append(c);
            }
        }
        return spaced.toString();
    }

    public void extractBackground(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The screen draws its own backdrop.
    }

    public void extractRenderState(@NotNull GuiGraphicsExtractor guiGraphics, int mx, int my, float pt) {
        // Outside a world, the panorama shows until the background is ready.
        if (minecraft.level == null && !DungeonsBackground.ready()) extractPanorama(guiGraphics, pt);
        DungeonsCanvas c = new DungeonsCanvas(guiGraphics, font, scale);
        c.begin();
        draw(c, Math.round(mx / scale), Math.round(my / scale));
        guiGraphics.requestCursor(cursorAt(c, mx / scale, my / scale));
        c.end();
    }

    private CursorType cursorAt(DungeonsCanvas c, double mx, double my) {
        if (draggingSlider != null) return CursorTypes.RESIZE_EW;
        if (draggingScrollbar) return CursorTypes.RESIZE_NS;

        if (confirming) {
            for (Rect bt : confirmLayout(c).buttons())
                if (bt.contains(mx, my)) return CursorTypes.POINTING_HAND;
            return CursorTypes.ARROW;
        }

        if (choiceOpen != null) return choiceAt(c, mx, my) >= 0 ? CursorTypes.POINTING_HAND : CursorTypes.ARROW;
        if (registryOpen != null && registryPopupRect(c).contains(mx, my)) return CursorTypes.POINTING_HAND;
        if (editingEntry != null && DungeonsUi.inside(mx, my, boxX, valueBoxY(entryY(editingEntry)), boxW, valueBoxH())) return CursorTypes.IBEAM;
        if (listMode() && DungeonsUi.inside(mx, my, listX, entrySearchY, rowW, searchH)) return CursorTypes.IBEAM;
        if (DungeonsUi.inside(mx, my, listX, searchY, rowW, searchH)) return CursorTypes.IBEAM;
        if (closeButton().contains(mx, my)) return CursorTypes.POINTING_HAND;

        Rect tabs = tabArea(c);
        if (tabs.contains(mx, my)) for (Rect tab : tabRects(c)) if (tab.contains(mx, my)) return CursorTypes.POINTING_HAND;
        int cy = tabH / 2;
        int chipH = DungeonsDraw.chipHeight(c, CAP);
        if (my < tabH && mx < tabs.x() && mx >= marginX - 4) return CursorTypes.POINTING_HAND;
        if (my < tabH && mx >= tabs.x() + tabs.w() && mx < tabs.x() + tabs.w() + DungeonsDraw.chipWidth(c, "E", CAP) + u(16) && Math.abs(my - cy) <= chipH) return CursorTypes.POINTING_HAND;
        Rect mute = mutePrompt(c);
        if (mute != null && mute.contains(mx, my)) return CursorTypes.POINTING_HAND;
        if (backPrompt(c).contains(mx, my) || savePrompt(c).contains(mx, my)) return CursorTypes.POINTING_HAND;
        int sx = listX + listW - scrollW;
        if (maxScroll() > 0 && DungeonsUi.inside(mx, my, sx - u(4), contentY, scrollW + u(8), contentH)) return CursorTypes.POINTING_HAND;

        ConfigEntry<?> entry = entryAt(mx, my);
        if (entry == null) return CursorTypes.ARROW;
        if (listMode()) return CursorTypes.POINTING_HAND;
        if (entry.isLocked() || capturingKey != null) return CursorTypes.ARROW;

        int ry = entryY(entry);
        boolean box = DungeonsUi.inside(mx, my, boxX, valueBoxY(ry), boxW, valueBoxH());

        return switch (control(entry)) {
            case TOGGLE -> CursorTypes.POINTING_HAND;
            case CHOICES -> choiceBox(c, entry, ry).contains(mx, my) ? CursorTypes.POINTING_HAND : CursorTypes.ARROW;
            case SLIDER -> mx >= sliderX - u(6) && mx <= sliderX + sliderW + u(6) ? CursorTypes.POINTING_HAND : CursorTypes.ARROW;
            case TEXT -> DungeonsUi.inside(mx, my, boxX, valueBoxY(ry), boxW, valueBoxH()) ? CursorTypes.IBEAM : CursorTypes.ARROW;
            case ACTION  -> actionBox(c, entry, ry).contains(mx, my) ? CursorTypes.POINTING_HAND : CursorTypes.ARROW;
            case NOTE -> CursorTypes.ARROW;
            case KEYBIND -> box ? CursorTypes.POINTING_HAND : CursorTypes.ARROW;
            case COLOR -> box ? CursorTypes.IBEAM : CursorTypes.ARROW;
        };
    }

    // Mouse.

    public boolean mouseClicked(@NotNull MouseButtonEvent event, boolean dbl) {
        clickModifiers = event.modifiers();
        return onClick(event.x() / scale, event.y() / scale, event.button());
    }
    public boolean mouseDragged(@NotNull MouseButtonEvent event, double dragX, double dragY) {
        return onDrag(event.x() / scale, event.y() / scale);
    }
    @Override public boolean mouseReleased(@NotNull MouseButtonEvent event) { onRelease(event.button()); return super.mouseReleased(event); }
    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) { return onScroll(mx / scale, my / scale, vAmount); }

    // Keyboard.

    @Override public boolean keyPressed(@NotNull KeyEvent event) {
        keyModifiers = event.modifiers();
        Boolean handled = onKey(event.key(), event.hasControlDown(), event.hasShiftDown());
        return handled != null ? handled : super.keyPressed(event);
    }

    @Override public boolean charTyped(@NotNull CharacterEvent event) { return onChar(event.codepoint()) || super.charTyped(event); }
}
