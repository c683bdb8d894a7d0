/*
 * Registers the six settings that shape a config's own settings menu (background, blur, dim, frame
 * rate, music and music volume) and bundles the registered entries into one record. All six use
 * fixed entry names and share the category the caller passes in.
 */
package com.ixrolio.dungeonconfig.api;

public record Appearance(
        ConfigEntry<String> background,
        ConfigEntry<Integer> blur,
        ConfigEntry<Integer> dim,
        ConfigEntry<Integer> fps,
        ConfigEntry<String> music,
        ConfigEntry<Integer> volume) {

    /**
     * Each entry goes through config.add, and the value add hands back is what the record stores.
     */
    static Appearance create(DungeonConfig config, String category,
                             String defaultBackground, String defaultMusic,
                             int defaultBlur, int defaultDim, int defaultFps, int defaultVolume) {
        // Used only in the description text, to tell the user where the bg and bgmusic folders
        // live; it is not part of any stored value.
        String dir = "config/" + config.modId();
        return new Appearance(
                config.add(new ConfigEntry<>("menuBackground",
                        "Picture, animated GIF or video behind this settings menu: a file in " + dir
                                + "/bg, a link, a link to a .txt list of links, or empty for a random one from that"
                                + " folder (none turns it off)",
                        category, defaultBackground, String.class)),
                config.add(new ConfigEntry<>("menuBackgroundBlurPercent",
                        "How strongly the menu background is blurred, 0 for sharp",
                        category, defaultBlur, Integer.class, 0, 100)),
                config.add(new ConfigEntry<>("menuBackgroundDimPercent",
                        "How much the menu background picture is darkened",
                        category, defaultDim, Integer.class, 0, 100)),
                config.add(new ConfigEntry<>("menuBackgroundFps",
                        "Frame rate for video and animated GIF menu backgrounds",
                        category, defaultFps, Integer.class, 30, 60)
                        .withChoices(30, 60)),
                config.add(new ConfigEntry<>("menuMusic",
                        "Music while this settings menu is open: a file in " + dir + "/bgmusic, a link, or"
                                + " empty for random tracks from that folder (none turns it off)",
                        category, defaultMusic, String.class)),
                config.add(new ConfigEntry<>("menuMusicVolumePercent",
                        "Volume of the settings menu music",
                        category, defaultVolume, Integer.class, 0, 100)));
    }
}
