package com.ixrolio.dungeonconfig.client.ui;

import com.mojang.blaze3d.platform.Window;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * The handful of helpers two or more Dungeons screens keep needing, gathered
 * once so the screens stay thin. Stateless functions: scale-to-fit, title
 * casing that leaves acronyms and small words right, and sentence
 * capitalization with a dot at the end.
 */
public final class DungeonsUi {

    private static final Set<String> SMALL_WORDS = Set.of("a", "an", "and", "as", "at", "but", "by",
            "for", "from", "in", "into", "of", "on", "or", "per", "the", "to", "via", "vs", "with");
    private static final Set<String> ACRONYMS = Set.of("hud", "tp", "tpa", "xp", "ui", "id", "fov",
            "nbt", "url", "gui", "npc", "pvp", "rgb");

    private DungeonsUi() {}

    /**
     * The factor that turns GUI units into whole pixels: half the GUI scale
     * (rounded up, at least 1), raised to one pixel per 1080 rows of window
     * height, divided by the GUI scale.
     */
    public static float scaleFor(int guiWidth, int guiHeight) {
        Window window = Minecraft.getInstance().getWindow();
        double guiScale = Math.max(1, Math.round((double) window.getWidth() / Math.max(1, guiWidth)));
        int scale = Math.max(1, (int) ((guiScale + 1.0) / 2.0));
        scale = Math.max(scale, window.getHeight() / 1080);
        return (float) (scale / guiScale);
    }

    /**
     * Scale-to-fit against a 960x540 layout, never above 1 and never below
     * {@code minimum}.
     */
    public static float fit(int screenWidth, int screenHeight, float minimum) {
        return Math.max(minimum, Math.min(1.0F, Math.min(screenWidth / 960.0F, screenHeight / 540.0F)));
    }

    public static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static void click() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    /**
     * Title rules: Title Case on words, but acronyms stay acronyms and small
     * prepositions/conjunctions stay lowercase unless they open or close the
     * title. Mixed-case words keep their other letters as written.
     */
    public static String titleCase(String text) {
        String[] words = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (word.isEmpty()) continue;
            String lower = word.toLowerCase(Locale.ROOT);
            if (!out.isEmpty()) out.append(' ');
            if (ACRONYMS.contains(lower)) {
                out.append(lower.toUpperCase(Locale.ROOT));
            } else if (i > 0 && i < words.length - 1 && SMALL_WORDS.contains(lower)) {
                out.append(lower);
            } else if (!word.equals(lower)) {
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            } else {
                out.append(Character.toUpperCase(lower.charAt(0))).append(lower.substring(1));
            }
        }
        return out.toString();
    }

    /**
     * Sentence rules: capitalize the first letter or digit, end with a period.
     * Leaves slash commands uncapitalized, and already-terminated text and
     * ellipses unpunctuated.
     */
    public static String sentence(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) return trimmed;
        int first = 0;
        while (first < trimmed.length() && !Character.isLetterOrDigit(trimmed.charAt(first))) first++;
        if (!trimmed.startsWith("/") && first < trimmed.length()) {
            trimmed = trimmed.substring(0, first)
                    + Character.toUpperCase(trimmed.charAt(first))
                    + trimmed.substring(first + 1);
        }
        char last = trimmed.charAt(trimmed.length() - 1);
        if (".!?".indexOf(last) < 0 && !trimmed.endsWith("...")) {
            trimmed = trimmed + ".";
        }
        return trimmed;
    }
}
