package com.ixrolio.dungeonconfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameProcess;

/** The NeoForge client's media self-test over a folder of media made here with ffmpeg. */
class MediaSelfTestRunTest {
    @TempDir
    Path dir;

    private void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        Files.createDirectories(dir.resolve("media"));
        if (new ProcessBuilder(command).directory(dir.resolve("media").toFile()).inheritIO().start().waitFor() != 0) throw new IllegalStateException("ffmpeg failed");
    }

    @Test
    void eachFileGetsAPassLineThenDone() throws Exception {
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-frames:v", "1", "a.png");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", "b.gif");
        ffmpeg("-f", "lavfi", "-i", "sine=f=440:d=2", "c.ogg");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-f", "lavfi", "-i", "sine=f=330:d=2", "-t", "2", "-pix_fmt", "yuv420p", "d.mp4");
        try (GameProcess client = GameProcess.start(dir.resolve("game"), "-Ddungeonconfig.mediatest=" + dir.resolve("media"), "neoforge", "client")) {
            client.await("\\[MEDIATEST\\] PASS background a.png");
            client.await("\\[MEDIATEST\\] PASS background b.gif");
            client.await("\\[MEDIATEST\\] PASS sound c.ogg: 2.0 s decoded");
            client.await("\\[MEDIATEST\\] PASS background d.mp4: .*\\(moving\\)");
            client.await("\\[MEDIATEST\\] PASS sound d.mp4");
            client.await("\\[MEDIATEST\\] DONE");
        }
    }
}
