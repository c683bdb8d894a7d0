/*
 * Runs a media check only when the dungeonconfig.mediatest property names a folder. A daemon
 * thread waits for the first screen, then takes the folder's files in sorted order. Files with a
 * listed sound extension that are not videos are decoded, and every other file is requested as a
 * background on the game thread. Files that isVideo reports are then decoded in a second pass.
 * Each check prints one PASS or FAIL line to standard output, and the run ends with DONE or a
 * failure count.
 */
package com.ixrolio.dungeonconfig.client.ui;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.AudioStream;

/**
 * A built-in self test for the media player: run the game with
 * {@code -Ddungeonconfig.mediatest=<folder>} and it takes every file in that
 * folder, plays sounds through the decoder, shows everything else as a
 * background, checks videos last, and logs a pass/fail line for each.
 */
public final class DungeonsMediaSelfTest {
    /**
     * A file with one of these extensions that isVideo also reports is left to the video pass.
     */
    private static final List<String> SOUNDS = List.of(
            ".mp3", ".ogg", ".opus",
            ".flac", ".m4a", ".wav", ".aiff", ".mka", ".aac");

    private DungeonsMediaSelfTest() {
    }

    /** Starts the test thread if asked. */
    public static void startIfAsked() {
        String folder = System.getProperty("dungeonconfig.mediatest");
        if (folder == null || folder.isBlank()) return;
        Thread thread = new Thread(() -> run(Path.of(folder)), "DungeonsUi media self test");
        // Marked daemon so an unfinished test never keeps the JVM alive after the game closes.
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(Path folder) {
        int failures = 0;
        try {
            // Wait until the game shows a screen, then give it a moment to settle.
            while (!titleShown()) Thread.sleep(200);
            Thread.sleep(3000);
            List<Path> files;
            try (Stream<Path> listing = Files.list(folder)) {
                // Sorting fixes the order, so repeated runs log the files in the same sequence.
                files = listing.sorted().toList();
            }
            for (Path file : files) {
                String name = file.getFileName().toString();
                // A file that isVideo reports takes the else branch here, so it is first shown as
                // a background and then decoded again in the second loop.
                if (DungeonsMedia.hasExtension(name, SOUNDS) && !DungeonsVideo.isVideo(name)) {
                    failures += sound(file) ? 0 : 1;
                } else {
                    failures += picture(folder, name) ? 0 : 1;
                }
            }
            // Videos are checked last, one after another.
            for (Path file : files) {
                String name = file.getFileName().toString();
                if (DungeonsVideo.isVideo(name)) {
                    failures += sound(file) ? 0 : 1;
                }
            }
            // Drop the last background shown.
            Minecraft.getInstance().execute(DungeonsBackground::release);
        } catch (Exception e) {
            // Any exception, including an interrupt during a sleep, ends the remaining checks and
            // counts as one failure.
            log("FAIL self test crashed: " + e);
            failures++;
        }
        log(failures == 0 ? "DONE" : "FAILED " + failures);
    }

    private static boolean titleShown() {
        Minecraft mc = Minecraft.getInstance();
        // All three null checks are needed because polling starts before the client is fully set
        // up.
        return mc != null && mc.gui != null && mc.gui.screen() != null;
    }

    private static boolean picture(Path folder, String name) throws InterruptedException {
        // The previous file's background is dropped and the request made before polling starts,
        // so only this file's picture can answer.
        Minecraft.getInstance().submit(() -> {
            DungeonsBackground.release();
            DungeonsBackground.request("dungeonconfig", List.of(folder), name, 0, 30);
        }).join();
        long start = System.nanoTime();
        // Polls every 50 ms for up to 20 s (20,000,000,000 ns); a success then waits 1.5 s so the
        // picture stays on screen before the next file.
        while (System.nanoTime() - start < 20_000_000_000L) {
            if (DungeonsBackground.hasPicture()) {
                log(String.format(Locale.ROOT, "PASS background %s: first frame after %d ms%s",
                        name, (System.nanoTime() - start) / 1_000_000L, DungeonsBackground.animated() ? " (moving)" : ""));
                Thread.sleep(1500);
                return true;
            }
            Thread.sleep(50);
        }
        log("FAIL background " + name + ": nothing shown after 20 s");
        return false;
    }

    /**
     * Decodes up to two seconds of PCM from the start and checks the level is
     * not silence, then opens in the middle and checks there is still sound to
     * read.
     */
    private static boolean sound(Path file) {
        String name = file.getFileName().toString();
        try (AudioStream stream = DungeonsMusic.openAny(file)) {
            long total = 0;
            double energy = 0;
            while (total < 2 * 192_000L) {
                ByteBuffer buffer = stream.read(65_536);
                if (buffer == null || !buffer.hasRemaining()) break;
                while (buffer.remaining() >= 2) {
                    // Reads little-endian signed 16-bit samples: the low byte is masked, and the
                    // high byte keeps its sign when shifted, so 0x00, 0x80 gives -32768.
                    short sample = (short) ((buffer.get() & 0xFF) | (buffer.get() << 8));
                    energy += (double) sample * sample;
                    total += 2;
                }
            }
            // Root mean square scaled to full scale, so a full-scale square wave gives about 1.0;
            // Math.max avoids dividing by zero when nothing was decoded.
            double level = Math.sqrt(energy / Math.max(1, total / 2)) / 32768.0;
            double length = DungeonsMusic.seconds(file);
            // Opens a second stream at half the reported length, clamped to 0; a failed read there
            // throws and is logged as a FAIL.
            try (AudioStream again = DungeonsMusic.openAny(file, Math.max(0, length / 2))) {
                ByteBuffer buffer = again.read(4096);
                if (buffer == null || !buffer.hasRemaining())
                    throw new IllegalStateException("nothing after seeking to the middle");
            }
            // Passing needs at least 192,000 decoded bytes, which the code counts as one second, a
            // level above 0.01 and a length over half a second.
            boolean ok = total >= 192_000L && level > 0.01 && length > 0.5;
            log(String.format(Locale.ROOT, "%s sound %s: %.1f s decoded, level %.3f, length %.2f s, seek ok",
                    ok ? "PASS" : "FAIL", name, total / 192_000d, level, length));
            return ok;
        } catch (Exception e) {
            log("FAIL sound " + name + ": " + e);
            return false;
        }
    }

    private static void log(String line) {
        // Each line carries a fixed prefix so test results can be filtered out of the game's
        // output.
        System.out.println("[MEDIATEST] " + line);
    }
}
