/*
 * Builds a media folder from ffmpeg's generated sources: an animated GIF, a one-frame PNG, a text
 * file named as a PNG, a two-second OGG tone and an MP4 with both picture and sound. It then
 * starts the NeoForge client with the dungeonconfig.mediatest property pointing at that folder and
 * expects a PASS or FAIL line for each file, then a closing failure count.
 */
package com.ixrolio.dungeonconfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The NeoForge client's media self-test over a folder of media made here with ffmpeg. */
class MediaSelfTestRunTest {
    @TempDir
    Path dir;

    @Test
    void eachFileGetsItsOwnLineThenTheFailureCount() throws Exception {
        Path media = dir.resolve("media");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", "a.gif");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-frames:v", "1", "b.png");
        // Not an image at all, so it is the one expected failure and the reason the closing count
        // is 1.
        Files.writeString(media.resolve("c_broken.png"), "not a picture");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "sine=f=440:d=2", "d.ogg");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-f", "lavfi", "-i", "sine=f=330:d=2", "-t", "2", "-pix_fmt", "yuv420p", "e.mp4");
        try (GameProcess client = GameProcess.start(dir.resolve("game"), "-Ddungeonconfig.mediatest=" + media, "neoforge", "client")) {
            client.await("\\[MEDIATEST\\] PASS background a.gif: .*\\(moving\\)");
            client.await("\\[MEDIATEST\\] PASS background b.png: first frame after \\d+ ms$");
            // The broken file is reported after a 20 s wait without stopping the run, so the files
            // after it are still checked.
            client.await("\\[MEDIATEST\\] FAIL background c_broken.png: nothing shown after 20 s");
            client.await("\\[MEDIATEST\\] PASS sound d.ogg: 2.0 s decoded");
            client.await("\\[MEDIATEST\\] PASS background e.mp4: .*\\(moving\\)");
            // e.mp4 is checked twice, as a moving background and as a sound, because it carries
            // both streams.
            client.await("\\[MEDIATEST\\] PASS sound e.mp4");
            client.await("\\[MEDIATEST\\] FAILED 1$");
        }
    }
}
