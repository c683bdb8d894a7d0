/*
 * Lets managed key mappings require extra held keys (a chord) on top of their bound key, and keeps
 * those chords per mapping name in config/dungeonconfig/keys.txt. Input handling calls before() on
 * every key event, then the normal key handling, then after() with the same action. before()
 * tracks pressed keyboard codes in DOWN and fires the longest satisfied chord itself. Otherwise it
 * snapshots click counts into SHARED and counts so after() can undo clicks on mappings whose chord
 * wasn't met. held() resolves chords lazily from DEFAULTS, SAVED and the HELD cache, and the
 * capture methods record a new chord that keyChanged() then stores.
 */
package com.ixrolio.dungeonconfig.api;

import com.ixrolio.dungeonconfig.mixin.client.KeyMappingAccessor;
import com.ixrolio.dungeonconfig.util.FileUtil;
import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModKeys {
    private static final Logger LOGGER = LoggerFactory.getLogger("DungeonConfig");
    private static final int[] NONE = new int[0];

    /**
     * Registered mappings and their default chords; being a key here is what makes a mapping
     * managed, and NONE means no required modifiers.
     */
    private static final Map<KeyMapping, int[]> DEFAULTS = new IdentityHashMap<>();
    /**
     * Cache of each mapping's effective chord, tagged with the bound key it was worked out for, so
     * a rebind makes the entry stale.
     */
    private static final Map<KeyMapping, Bound> HELD = new IdentityHashMap<>();

    /**
     * Keys resolveClashes() tries, in order, when a mapping's default binding collides with
     * another.
     */
    private static final Map<KeyMapping, InputConstants.Key[]> FALLBACKS = new IdentityHashMap<>();

    /**
     * Chords read from or written to keys.txt, keyed by mapping name; load() fills it at most
     * once.
     */
    private static final Map<String, Bound> SAVED = new HashMap<>();

    /**
     * Scratch state carried from before() to after() for one key event: the mappings bound to the
     * event's key and, index for index in counts, their click counts at that moment.
     */
    private static final List<KeyMapping> SHARED = new ArrayList<>();
    private static final List<Integer> CAPTURE = new ArrayList<>();
    /**
     * Keyboard codes currently pressed, already normalised, as seen by before().
     */
    private static final IntOpenHashSet DOWN = new IntOpenHashSet();
    private static int[] counts = new int[8];
    private static boolean loaded;
    private static boolean resolved;
    /**
     * Set by before() when after() must reconcile SHARED; pendingSuppress makes after() undo the
     * event for every mapping.
     */
    private static boolean pending;
    private static boolean pendingSuppress;
    /**
     * Mapping being rebound, and the held codes recorded for it once its main key is chosen;
     * keyChanged() consumes captured.
     */
    private static @Nullable KeyMapping capturing;
    private static int @Nullable [] captured;

    private record Bound(InputConstants.Key key, int[] held) {
    }

    private ModKeys() {
    }

    /**
     * putIfAbsent keeps any chord already set by chord().
     */
    public static void manage(KeyMapping... keys) {
        for (var k : keys) DEFAULTS.putIfAbsent(k, NONE);
    }

    /**
     * Drops the cached value so held() recomputes it. Example: chord(k, 229, 224) stores {224,
     * 225}.
     */
    public static void chord(KeyMapping key, int... held) {
        DEFAULTS.put(key, normalise(held));
        HELD.remove(key);
    }

    public static void fallbacks(KeyMapping key, int... keys) {
        var out = new InputConstants.Key[keys.length];
        for (int i = 0; i < keys.length; i++) out[i] = InputConstants.Type.KEYBOARD.getOrCreate(keys[i]);
        FALLBACKS.put(key, out);
    }

    public static boolean managed(KeyMapping key) {
        return DEFAULTS.containsKey(key);
    }

    /**
     * Returns the chord for the mapping's current binding. It uses the cached one if still on the
     * same key, otherwise a saved chord whose key matches, the default chord if the mapping sits
     * on its default key, or NONE. Example: a mapping with default chord {224}, rebound away from
     * its default key with no saved entry, gets NONE.
     */
    public static int[] held(KeyMapping key) {
        var def = DEFAULTS.get(key);
        if (def == null) return NONE;
        var bound = key(key);
        var b = HELD.get(key);
        if (b != null && b.key.equals(bound)) return b.held;

        // Loading here means the file is first read on the first lookup that misses the cache.
        load();
        // A saved chord only applies while the key is still on the binding it was saved with
        var saved = SAVED.get(key.getName());
        int[] held = saved != null && saved.key.equals(bound)
                ? saved.held
                : bound.equals(key.getDefaultKey()) ? def : NONE;
        HELD.put(key, new Bound(bound, held));
        return held;
    }

    private static InputConstants.Key key(KeyMapping k) {
        return ((KeyMappingAccessor) k).dungeonconfig$key();
    }

    /**
     * True for unmanaged mappings too.
     */
    public static boolean defaultChord(KeyMapping key) {
        var def = DEFAULTS.get(key);
        return def == null || Arrays.equals(def, held(key));
    }

    public static boolean sameChord(KeyMapping a, KeyMapping b) {
        return Arrays.equals(held(a), held(b));
    }

    /**
     * Needs every code down and no other managed mapping on the same key with a longer chord that
     * is also down. Example: A needs {224} and B needs {224, 225} on one key; with both held only
     * B is active. An empty chord passes the first check trivially.
     */
    public static boolean chordActive(KeyMapping key) {
        var mine = held(key);
        if (!allDown(mine)) return false;

        var bound = key(key);
        for (var o : DEFAULTS.keySet()) {
            if (o == key || !key(o).equals(bound)) continue;
            var h = held(o);
            if (h.length > mine.length && allDown(h)) return false;
        }
        return true;
    }

    /**
     * While this mapping is being captured, shows the codes pressed so far and an ellipsis;
     * otherwise puts the chord's names before the base label.
     */
    public static Component label(KeyMapping key, Component base) {
        if (capturing == key && !CAPTURE.isEmpty()) {
            var out = Component.empty();
            for (int code : CAPTURE) out.append(name(code)).append(" + ");
            return out.append("...");
        }
        var h = held(key);
        if (h.length == 0) return base;
        var out = Component.empty();
        for (int code : h) out.append(name(code)).append(" + ");
        return out.append(base);
    }

    private static Component name(int code) {
        return switch (code) {
            case 224 -> Component.translatableWithFallback("dungeonconfig.key.mod.ctrl", "Ctrl");
            case 225 -> Component.translatableWithFallback("dungeonconfig.key.mod.shift", "Shift");
            case 226 -> Component.translatableWithFallback("dungeonconfig.key.mod.alt", "Alt");
            case 227 -> Component.translatableWithFallback("dungeonconfig.key.mod.super", "Super");
            default -> InputConstants.Type.KEYBOARD.getOrCreate(code).getDisplayName();
        };
    }

    /**
     * Returns true only when a chord fired; pending then stays false, so the following after()
     * does nothing.
     */
    public static boolean before(InputConstants.Key key, int action) {
        pending = false;
        pendingSuppress = false;

        Minecraft mc = Minecraft.getInstance();
        // DOWN is updated before any early return so modifier state stays right even for events
        // nothing else handles; action 2 leaves it unchanged.
        if (key.getType() == InputConstants.Type.KEYBOARD) {
            if (action == GLFW.GLFW_PRESS) DOWN.add(normalise(key.getValue()));
            else if (action == GLFW.GLFW_RELEASE) DOWN.remove(normalise(key.getValue()));
        }

        if (key.equals(InputConstants.UNKNOWN) || DEFAULTS.isEmpty()) {
            return false;
        }

        boolean press = action == GLFW.GLFW_PRESS;
        if (press && (mc.gui.screen() != null || InputConstants.isKeyDown(60))) {
            return false;
        }

        KeyMapping best = null;
        int bestLength = 0;
        boolean shared = false;
        // Picks, among managed mappings on this key that have a chord, the one with the longest
        // fully held chord; shared notes that chorded mappings use this key, even on release.
        for (var k : DEFAULTS.keySet()) {
            if (!key(k).equals(key)) continue;
            var h = held(k);
            if (h.length == 0) continue;
            shared = true;
            if (press && h.length > bestLength && allDown(h)) {
                best = k;
                bestLength = h.length;
            }
        }
        if (best != null) {
            var a = (KeyMappingAccessor) best;
            a.dungeonconfig$setClickCount(a.dungeonconfig$clickCount() + 1);
            best.setDown(true);
            return true;
        }

        // A press of keyboard code 5 while 224 is held is marked so after() undoes it for every
        // mapping on this key.
        boolean narrator = press && key.getType() == InputConstants.Type.KEYBOARD && key.getValue() == 5 && down(224);
        if (!shared && !narrator) return false;

        SHARED.clear();
        for (var k : KeyMappingAccessor.dungeonconfig$all().values()) {
            if (key(k).equals(key)) SHARED.add(k);
        }
        // Grows to twice the needed size and is reused across events, so later events rarely
        // reallocate.
        if (counts.length < SHARED.size()) counts = new int[SHARED.size() * 2];
        for (int i = 0; i < SHARED.size(); i++) {
            counts[i] = ((KeyMappingAccessor) SHARED.get(i)).dungeonconfig$clickCount();
        }
        pending = true;
        pendingSuppress = narrator;
        return false;
    }

    /**
     * For mappings without a chord, a press adds a click only if the normal handling didn't
     * already, and sets them down; a release sets them up. Mappings with a chord, or all of them
     * when suppressed, get their snapshot click count back and are set up, undoing the unmet
     * press.
     */
    public static void after(int action) {
        if (!pending) return;
        pending = false;

        for (int i = 0; i < SHARED.size(); i++) {
            var k = SHARED.get(i);
            var a = (KeyMappingAccessor) k;
            if (!pendingSuppress && held(k).length <= 0) {
                if (action == GLFW.GLFW_PRESS) {
                    if (a.dungeonconfig$clickCount() == counts[i]) a.dungeonconfig$setClickCount(counts[i] + 1);
                    k.setDown(true);
                } else if (action == GLFW.GLFW_RELEASE) {
                    k.setDown(false);
                }
            } else {
                a.dungeonconfig$setClickCount(counts[i]);
                k.setDown(false);
            }
        }
        SHARED.clear();
    }

    /**
     * A pending capture for this mapping wins, a return to the default key restores the default
     * chord, and otherwise held() falls back to SAVED or NONE. The file is rewritten only when the
     * key or chord differs from what is saved.
     */
    public static void keyChanged(KeyMapping key) {
        if (!DEFAULTS.containsKey(key)) return;
        HELD.remove(key);

        if (capturing == key && captured != null) {
            HELD.put(key, new Bound(key(key), captured));
            captured = null;
        } else if (key(key).equals(key.getDefaultKey())) {
            HELD.put(key, new Bound(key(key), DEFAULTS.get(key)));
        }

        var now = new Bound(key(key), held(key));
        var was = SAVED.get(key.getName());
        if (was != null && was.key.equals(now.key) && Arrays.equals(was.held, now.held)) return;
        SAVED.put(key.getName(), now);
        save();
    }

    public static void releaseAll() {
        DOWN.clear();
    }


    public static void startCapture(KeyMapping key) {
        capturing = key;
        captured = null;
        CAPTURE.clear();
    }

    /**
     * Keeps each code once, in press order; the last one left when a key is released becomes the
     * main key.
     */
    public static void capturePress(int code) {
        int n = normalise(code);
        if (!CAPTURE.contains(n)) CAPTURE.add(n);
    }

    /**
     * Example: pressing 224 then a letter and releasing yields the letter as the main key and
     * {224} as the chord kept for keyChanged().
     */
    public static @Nullable InputConstants.Key captureRelease() {
        if (capturing == null || CAPTURE.isEmpty()) return null;
        int main = CAPTURE.remove(CAPTURE.size() - 1);
        captured = heldFromCapture();
        return InputConstants.Type.KEYBOARD.getOrCreate(main);
    }

    /**
     * With a mouse button as the main key, every captured keyboard code becomes part of the chord.
     */
    public static void captureMouse() {
        if (capturing == null) return;

        captured = heldFromCapture();
    }

    /**
     * Empties CAPTURE, so a second release or mouse click before new presses gives NONE.
     */
    private static int[] heldFromCapture() {
        int[] held = new int[CAPTURE.size()];
        for (int i = 0; i < held.length; i++) held[i] = CAPTURE.get(i);
        CAPTURE.clear();
        return normalise(held);
    }

    public static void endCapture() {
        capturing = null;
        captured = null;
        CAPTURE.clear();
    }

    public static @Nullable KeyMapping capturing() {
        return capturing;
    }

    /**
     * Runs once. Each mapping that has fallbacks, is on its default and bound, and shares its key
     * with another mapping tries the fallbacks in order and keeps the first free one. If none is
     * free it is left unbound. Any change rebuilds the key lookup and saves the options.
     */
    public static void resolveClashes() {
        if (resolved) return;
        resolved = true;
        Minecraft mc = Minecraft.getInstance();
        boolean changed = false;

        for (var e : FALLBACKS.entrySet()) {
            var k = e.getKey();
            if (!k.isDefault() || k.isUnbound()) continue;
            if (!clashes(mc, k)) continue;

            String was = k.saveString();
            var chosen = InputConstants.UNKNOWN;
            for (var f : e.getValue()) {
                k.setKey(f);
                if (!clashes(mc, k)) {
                    chosen = f;
                    break;
                }
            }
            k.setKey(chosen);
            changed = true;
            LOGGER.info("Key {} was on {}, which another key already uses; moved to {}", k.getName(), was, chosen.getName());
        }
        if (changed) {
            KeyMapping.resetMapping();
            mc.options.save();
        }
    }

    private static boolean clashes(Minecraft mc, KeyMapping k) {
        for (var o : mc.options.keyMappings) {
            if (o != k && !o.isUnbound() && o.same(k)) return true;
        }
        return false;
    }

    /**
     * An empty chord counts as held.
     */
    private static boolean allDown(int[] held) {
        for (int code : held) if (!down(code)) return false;
        return true;
    }

    private static boolean down(int code) {
        return DOWN.contains(code);
    }

    // Folds the second set of modifier codes onto the ones name() labels
    private static int normalise(int code) {
        return switch (code) {
            case 228 -> 224;
            case 229 -> 225;
            case 230 -> 226;
            case 231 -> 227;
            default -> code;
        };
    }

    /**
     * Sorting and deduplicating let Arrays.equals compare chords regardless of press order or
     * which modifier of a pair was used; e.g. {229, 224, 224} becomes {224, 225}.
     */
    private static int[] normalise(int[] codes) {
        var out = Arrays.stream(codes).map(ModKeys::normalise).distinct().sorted().toArray();
        return out.length == 0 ? NONE : out;
    }


    /**
     * Null before a Minecraft instance exists; load() then leaves loaded false and tries again on
     * a later call.
     */
    private static @Nullable Path file() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null
                ? null
                : mc.gameDirectory.toPath().resolve("config").resolve("dungeonconfig").resolve("keys.txt");
    }

    /**
     * Each line is name=key|codes, with codes comma separated and possibly empty. Lines with no
     * name before '=' or no '|' after it are skipped. A bad key or number skips only that line.
     */
    private static void load() {
        if (loaded) return;
        var f = file();
        if (f == null) return;
        loaded = true;
        if (!Files.isRegularFile(f)) return;
        try {
            for (var line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                int bar = line.indexOf('|', eq + 1);
                if (eq <= 0 || bar < 0) continue;
                try {
                    var key = InputConstants.getKey(line.substring(eq + 1, bar));
                    var rest = line.substring(bar + 1).trim();
                    int[] held = rest.isEmpty()
                            ? NONE
                            : normalise(Arrays.stream(rest.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray());
                    SAVED.put(line.substring(0, eq), new Bound(key, held));
                } catch (RuntimeException e) {
                    LOGGER.warn("Skipping an unreadable line in {}: {} ({})", f, line, e.toString());
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Couldn't read {}: {}", f, e.toString());
        }
    }

    /**
     * Rewrites the whole file from SAVED in the format load() reads; line order follows HashMap
     * iteration. A write failure is only logged, leaving SAVED ahead of the file.
     */
    private static void save() {
        var f = file();
        if (f == null) return;
        var out = new StringBuilder();
        for (var e : SAVED.entrySet()) {
            out.append(e.getKey()).append('=').append(e.getValue().key.getName()).append('|');
            var h = e.getValue().held;
            for (int i = 0; i < h.length; i++) out.append(i == 0 ? "" : ",").append(h[i]);
            out.append('\n');
        }
        try {
            FileUtil.writeStringAtomically(f, out);
        } catch (IOException e) {
            LOGGER.warn("Couldn't save {}: {}", f, e.toString());
        }
    }
}
