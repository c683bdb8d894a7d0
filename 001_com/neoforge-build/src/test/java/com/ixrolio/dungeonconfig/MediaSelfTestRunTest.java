package com.ixrolio.dungeonconfig;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The NeoForge client's media self-test over a folder of media made here with ffmpeg. */
class MediaSelfTestRunTest {
    @TempDir
    Path dir;

    @Test
    void eachFileGetsAPassLineThenDone() throws Exception {
        Path media = dir.resolve("media");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-frames:v", "1", "a.png");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", "b.gif");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "sine=f=440:d=2", "c.ogg");
        GameProcess.ffmpeg(media, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-f", "lavfi", "-i", "sine=f=330:d=2", "-t", "2", "-pix_fmt", "yuv420p", "d.mp4");
        try (GameProcess client = GameProcess.start(dir.resolve("game"), "-Ddungeonconfig.mediatest=" + media, "neoforge", "client")) {
            client.await("\\[MEDIATEST\\] PASS background a.png");
            client.await("\\[MEDIATEST\\] PASS background b.gif");
            client.await("\\[MEDIATEST\\] PASS sound c.ogg: 2.0 s decoded");
            client.await("\\[MEDIATEST\\] PASS background d.mp4: .*\\(moving\\)");
            client.await("\\[MEDIATEST\\] PASS sound d.mp4");
            client.await("\\[MEDIATEST\\] DONE");
        }
    }
}
