/*
 * Part of the stand-in host: reads what a helper program (ffmpeg, for the velocityprime stand-in) prints
 * as errors, keeping its last line.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public final class ProcessErrors {
    private ProcessErrors() {
    }

    /** The process's last error line, read on a daemon thread so a long error output never holds it up. */
    public static CompletableFuture<String> lastLine(Process process) {
        CompletableFuture<String> line = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            String last = null;
            try (BufferedReader reader = process.errorReader()) {
                for (String read; (read = reader.readLine()) != null; ) {
                    if (!read.isBlank()) last = read.trim();
                }
            } catch (IOException ignored) {
            }
            line.complete(last);
        }, "velocityprime ffmpeg errors");
        thread.setDaemon(true);
        thread.start();
        return line;
    }

    /** The failure of a process that exited with {@code code}: its last error line, else the code. */
    public static IOException failure(int code, CompletableFuture<String> lastLine) {
        String error = lastLine.join();
        return new IOException(error != null ? error : "ffmpeg exited with code " + code);
    }
}
