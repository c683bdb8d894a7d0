package com.ixrolio.dungeonconfig;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/**
 * dungeonconfig's menu look on the Fabric client, as a player sees and hears it: a mod's backgrounds, music, colours,
 * fonts and icon, and the FFmpeg offer. The media are made with ffmpeg for each run; "looktest" (LookTestMod) is a mod
 * with the look entries, no fireflies and a magenta icon.
 */
class MenuLookTest {
    @TempDir
    Path dir;

    @Test
    void backgroundsAnimateBlurDimAndFallBack() throws Exception {
        Path game = dir.resolve("game"), bg = game.resolve("config/looktest/bg"), media = dir.resolve("media");
        Files.createDirectories(bg);
        Files.createDirectories(media);
        GameProcess.ffmpeg(dir, "-f", "lavfi", "-i", "color=red:s=160x180", "-f", "lavfi", "-i", "color=blue:s=160x180",
                "-filter_complex", "hstack", "-frames:v", "1", bg.resolve("split.png").toString());
        picture("yellow", media.resolve("named.png"));
        for (String clip : List.of("anim.gif", "anim.apng", "clip.mp4")) {
            GameProcess.ffmpeg(dir, "-f", "lavfi", "-i", "color=red:s=160x90:r=10:d=0.6", "-f", "lavfi", "-i", "color=blue:s=160x90:r=10:d=0.6",
                    "-filter_complex", "concat=n=2", media.resolve(clip).toString());
        }
        Files.writeString(media.resolve("broken.png"), "not a picture");
        picture("black", game.resolve("config/dungeonconfig/bg/own.png"));
        Files.writeString(game.resolve("config/dungeonconfig/dungeonconfig.json5"), "{\"menuBackground\": \"own.png\", \"menuBackgroundDimPercent\": 0}");
        try (GameProcess client = start(game, List.of())) {
            // dungeonconfig's own list: its picture, with fireflies.
            client.send("modmenu dungeonconfig");
            awaitShot(client, shot -> max(mean(shot, LEFT)) < 20 && fireflies(shot) > 0);

            // A picture from config/looktest/bg, sharp and then blurred; looktest turned the fireflies off.
            open(client, game, "", 0, 0);
            awaitShot(client, shot -> red(mean(shot, LEFT)) && blue(mean(shot, RIGHT)) && purple(shot) <= 8 && fireflies(shot) == 0);
            open(client, game, "", 100, 0);
            awaitShot(client, shot -> red(mean(shot, LEFT)) && purple(shot) > 40);

            // A named one, dimmed by half.
            try (Stream<Path> files = Files.list(media)) {
                for (Path file : files.toList()) Files.copy(file, bg.resolve(file.getFileName()));
            }
            open(client, game, "named.png", 0, 50);
            awaitShot(client, shot -> {
                int[] c = mean(shot, LEFT);
                return c[0] > 60 && c[0] < 190 && c[1] > 60 && c[1] < 190 && c[2] < 60;
            });

            // A GIF, an APNG and a video (through velocityprime) show both their colours in turn.
            for (String clip : List.of("anim.gif", "anim.apng", "clip.mp4")) {
                open(client, game, clip, 0, 0);
                boolean[] seen = new boolean[2];
                awaitShot(client, shot -> {
                    int[] c = mean(shot, LEFT);
                    seen[0] |= red(c);
                    seen[1] |= blue(c);
                    return seen[0] && seen[1];
                });
            }

            // A file only dungeonconfig has, then a broken one (dungeonconfig's own backdrop), then an empty folder.
            open(client, game, "own.png", 0, 0);
            awaitShot(client, shot -> max(mean(shot, LEFT)) < 15 && fireflies(shot) == 0);
            open(client, game, "broken.png", 0, 0);
            awaitShot(client, shot -> mean(shot, LEFT)[2] > 20 && mean(shot, LEFT)[2] > mean(shot, LEFT)[0] + 10);
            try (Stream<Path> files = Files.list(bg)) {
                for (Path file : files.toList()) Files.delete(file);
            }
            open(client, game, "", 0, 0);
            awaitShot(client, shot -> max(mean(shot, LEFT)) < 15);
        }
    }

    @Test
    void musicPlaysAtItsVolumeMutesAndFadesOut() throws Exception {
        Path game = dir.resolve("game");
        Files.createDirectories(game.resolve("config/looktest/bgmusic"));
        GameProcess.ffmpeg(dir, "-f", "lavfi", "-i", "sine=frequency=440:duration=20:sample_rate=8000", game.resolve("config/looktest/bgmusic/tone.wav").toString());
        Files.writeString(game.resolve("config/looktest/looktest.json5"), "{\"menuMusicVolumePercent\": 40}");
        try (GameProcess client = start(game, List.of())) {
            client.send("modmenu looktest");
            client.await("Sound started: dungeonconfig:dungeonsui_music ");
            awaitPlaying(client, System.currentTimeMillis());

            client.send("key m");
            client.await("Sound stopped: dungeonconfig:dungeonsui_music");
            client.send("sounds");
            client.await("No sounds playing");
            client.send("key m");
            client.await("Sound started: dungeonconfig:dungeonsui_music ");
            awaitPlaying(client, System.currentTimeMillis());

            // Leaving the screen fades the music out before it stops.
            client.send("key escape");
            boolean faded = false;
            while (true) {
                client.send("sounds");
                Matcher line = client.await("Sound playing: dungeonconfig:dungeonsui_music at volume ([\\d.]+)|No sounds playing");
                if (line.group(1) == null) break;
                float volume = Float.parseFloat(line.group(1));
                faded |= volume > 0 && volume < 0.4f;
            }
            assertTrue(faded, client.output());
        }
    }

    /** Waits until the music started at {@code started} plays at 40 % with sound in it, read no faster than it plays. */
    private static void awaitPlaying(GameProcess client, long started) throws InterruptedException {
        for (long end = started + 20_000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            client.send("sounds");
            Matcher line = client.await("Sound playing: \\S+ at volume ([\\d.]+), ([\\d.]+) s read, level ([\\d.]+)|No sounds playing");
            if (line.group(1) != null && line.group(1).equals("0.40") && Float.parseFloat(line.group(3)) > 0.01) {
                float read = Float.parseFloat(line.group(2));
                assertTrue(read > 0 && read < (System.currentTimeMillis() - started) / 1000f + 0.5f, line.group());
                return;
            }
        }
        throw new AssertionError("The music didn't play at 40 %:\n" + client.output());
    }

    @Test
    void colorsFontsAndIconsOfAMod() throws Exception {
        Path game = dir.resolve("game"), looktest = game.resolve("config/looktest");
        Files.createDirectories(looktest.resolve("fonts"));
        Files.writeString(looktest.resolve("colors.json5"), "{ \"BAR_TOP\": \"0xFFFF0000\", \"BAR_BOTTOM\": \"0xFFFF0000\" }");
        Path font;
        try (Stream<Path> fonts = Files.walk(Path.of("/usr/share/fonts"))) {
            font = fonts.filter(f -> f.toString().endsWith(".ttf")).findFirst().orElseThrow();
        }
        Files.copy(font, looktest.resolve("fonts/body.ttf"));
        try (GameProcess client = start(game, List.of())) {
            // The list, in the default palette and the game's font: looktest's icon, else the mod's initial.
            client.send("modmenu dungeonconfig");
            client.send("mouse move 200 91");
            awaitShot(client, shot -> {
                int[] icon = mean(shot, new int[] {900, 84, 930, 120}), bar = mean(shot, BAR);
                return icon[0] > 200 && icon[1] < 60 && icon[2] > 200 && bar[0] < 60;
            });
            client.send("mouse move 200 " + (client.find("Sync Test")[1] + 2));
            String text = String.join("\n", client.screenText(1000));
            assertTrue(text.contains("text \"SYNC TEST\"") && text.matches("(?s).*text \"S\" at 4\\d\\d,.*"), text);

            // looktest's screen: its colours, and its text drawn with its font rather than the game's.
            client.send("modmenu looktest");
            awaitShot(client, shot -> red(mean(shot, BAR)) && max(mean(shot, new int[] {68, 118, 150, 132})) > 60);
            assertFalse(String.join("\n", client.screenText(0)).contains("Menu Background"), client.output());
        }
    }

    @Test
    void ffmpegOfferAndInstaller() throws Exception {
        // The game runs where FFmpeg can't be found (every ffmpeg on the finder's paths is hidden) and with no network.
        List<String> hidden = List.of("unshare", "--map-root-user", "--mount", "--net", "sh", "-c",
                "for d in $(echo \"$PATH\" | tr : ' ') /usr/local/bin /opt/homebrew/bin /usr/bin; do"
                        + " if [ -e \"$d/ffmpeg\" ]; then mount --bind /dev/null \"$d/ffmpeg\" || exit 1; fi; done; exec \"$@\"", "sh");
        Assumptions.assumeTrue(new ProcessBuilder(List.of("unshare", "--map-root-user", "--mount", "--net", "true")).start().waitFor() == 0,
                "unshare can't make a mount and network namespace here");
        Path game = dir.resolve("game"), state = game.resolve("config/dungeonconfig/menu_state.json");
        Files.createDirectories(game.resolve("config/looktest/bgmusic"));
        Files.writeString(game.resolve("config/looktest/bgmusic/tone.wav"), "music that needs FFmpeg");
        String offer = "DOWNLOAD FFMPEG?";

        // Not Now: not asked again this session, but the next.
        try (GameProcess client = start(game, hidden)) {
            awaitOffer(client);
            client.send("key escape");
            client.send("modmenu looktest");
            assertFalse(String.join("\n", client.screenText(2000)).contains(offer), client.output());
        }
        // Don't Ask Again is remembered.
        try (GameProcess client = start(game, hidden)) {
            awaitOffer(client);
            client.send("key backspace");
            assertFalse(String.join("\n", client.screenText(500)).contains(offer), client.output());
        }
        assertTrue(Files.readString(state).matches("(?s).*\"ffmpegNeverAsk\":\\s*true.*"), Files.readString(state));
        Files.delete(state);

        // Download: the installer fetches into config/dungeonconfig/bin; with no network the footer says it failed.
        try (GameProcess client = start(game, hidden)) {
            awaitOffer(client);
            client.send("key enter");
            for (long end = System.currentTimeMillis() + 30_000; !String.join("\n", client.screenText(300)).contains("FFmpeg download failed"); ) {
                assertTrue(System.currentTimeMillis() < end, client.output());
            }
        }
        Path bin = game.resolve("config/dungeonconfig/bin");
        assertTrue(Files.isDirectory(bin));

        // An FFmpeg installed there is found, so nothing is offered.
        Files.writeString(bin.resolve("ffmpeg"), "#!/bin/sh\n");
        assertTrue(bin.resolve("ffmpeg").toFile().setExecutable(true));
        try (GameProcess client = start(game, hidden)) {
            client.send("modmenu looktest");
            assertFalse(String.join("\n", client.screenText(2000)).contains(offer), client.output());
        }
    }

    /** Opens looktest's screen and waits for the FFmpeg offer. */
    private static void awaitOffer(GameProcess client) {
        client.send("modmenu looktest");
        for (long end = System.currentTimeMillis() + 20_000; !String.join("\n", client.screenText(300)).contains("DOWNLOAD FFMPEG?"); ) {
            assertTrue(System.currentTimeMillis() < end, client.output());
        }
    }

    // Regions of the frame (x0, y0, x1, y1 in pixels): background left and right of the middle, and the header bar.
    private static final int[] LEFT = {100, 350, 400, 620}, RIGHT = {700, 350, 800, 620}, BAR = {300, 4, 900, 30};

    /** The game with the looktest mod, its metadata and icon made here, run by {@code wrapper}. */
    private GameProcess start(Path game, List<String> wrapper) throws Exception {
        Path mod = dir.resolve("looktest-mod");
        if (!Files.isDirectory(mod)) {
            Files.createDirectories(mod);
            Files.writeString(mod.resolve("fabric.mod.json"), """
                    {"schemaVersion": 1, "id": "looktest", "version": "1.0.0", "name": "Look Test", "icon": "icon.png",
                     "entrypoints": {"client": ["com.ixrolio.dungeonconfig.testmod.LookTestMod"]}}""");
            picture("magenta", mod.resolve("icon.png"));
        }
        GameProcess client = GameProcess.start(wrapper, List.of(mod), game, "fabric", "client");
        client.await("Title screen");
        return client;
    }

    /** Writes looktest's background settings and opens its screen. */
    private static void open(GameProcess client, Path game, String background, int blur, int dim) throws IOException {
        Files.writeString(game.resolve("config/looktest/looktest.json5"), "{\"menuBackground\": \"" + background
                + "\", \"menuBackgroundBlurPercent\": " + blur + ", \"menuBackgroundDimPercent\": " + dim + "}");
        client.send("modmenu looktest");
        client.await("Screen: DungeonConfigScreen");
    }

    private static void picture(String color, Path file) throws Exception {
        GameProcess.ffmpeg(file.getParent(), "-f", "lavfi", "-i", "color=" + color + ":s=320x180", "-frames:v", "1", file.toString());
    }

    /** Takes shots until one shows what {@code seen} looks for, for up to 30 seconds. */
    private void awaitShot(GameProcess client, Predicate<BufferedImage> seen) throws Exception {
        Path last = dir.resolve("last-shot.png");
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(250)) {
            BufferedImage shot = client.shot(dir.resolve("shot.png"));
            if (seen.test(shot)) return;
            ImageIO.write(shot, "png", last.toFile());
        }
        throw new AssertionError("The frame never showed it; the last one is " + last + "\n" + client.output());
    }

    /** The mean red, green and blue of a region. */
    private static int[] mean(BufferedImage image, int[] region) {
        long[] sum = new long[3];
        for (int y = region[1]; y < region[3]; y++) {
            for (int x = region[0]; x < region[2]; x++) {
                int rgb = image.getRGB(x, y);
                sum[0] += rgb >> 16 & 0xFF;
                sum[1] += rgb >> 8 & 0xFF;
                sum[2] += rgb & 0xFF;
            }
        }
        long n = (long) (region[2] - region[0]) * (region[3] - region[1]);
        return new int[] {(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    private static int max(int[] color) {
        return Math.max(color[0], Math.max(color[1], color[2]));
    }

    private static boolean red(int[] c) {
        return c[0] > 150 && c[1] < 80 && c[2] < 80;
    }

    private static boolean blue(int[] c) {
        return c[2] > 150 && c[0] < 80 && c[1] < 80;
    }

    /** Pixels mixing the split picture's red and blue on a row across its middle: a blurred edge has many. */
    private static int purple(BufferedImage image) {
        int count = 0;
        for (int x = 450; x < 830; x++) {
            int rgb = image.getRGB(x, 500);
            if ((rgb >> 16 & 0xFF) > 60 && (rgb & 0xFF) > 60) count++;
        }
        return count;
    }

    /** Bright specks (fireflies) over the dark background below the list. */
    private static int fireflies(BufferedImage image) {
        int count = 0;
        for (int y = 350; y < 620; y++) {
            for (int x = 60; x < 820; x++) if ((image.getRGB(x, y) >> 8 & 0xFF) > 60) count++;
        }
        return count;
    }
}
