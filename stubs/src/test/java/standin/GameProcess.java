package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Test helper: runs the stand-in launcher in its own process, as the README starts it, types console
 * lines into it and waits for what it prints.
 */
public final class GameProcess implements AutoCloseable {
    private static final long TIMEOUT_MS = 60_000;
    /** How long a screen takes to slide in once it opens. */
    private static final long SETTLE_MS = 500;

    /** A text line of {@code screen text}: the text, then its x, y, width and height. */
    public static final Pattern TEXT = Pattern.compile("^  text \"(.*)\" at (-?\\d+),(-?\\d+) (\\d+)x(\\d+)$");

    private final Process process;
    private final Writer in;
    private final List<String> lines = new ArrayList<>();
    private int consumed;

    private GameProcess(Process process) {
        this.process = process;
        this.in = new java.io.OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts {@code Launch <args>} with {@code gameDir} as its game directory and the test class path; {@code -Dkey=value} args are JVM options. */
    public static GameProcess start(Path gameDir, String... args) {
        return start(List.of(), List.of(), gameDir, args);
    }

    /** As {@link #start(Path, String...)}, with {@code roots} (folders of more mods) added to the class path. */
    public static GameProcess start(List<Path> roots, Path gameDir, String... args) {
        return start(List.of(), roots, gameDir, args);
    }

    /**
     * Starts {@code Launch <args>} the same way, run by {@code wrapper} (a program and its arguments, which runs the
     * command that follows them; none when empty), with the folders {@code mods} added to the class path.
     */
    public static GameProcess start(List<String> wrapper, List<Path> mods, Path gameDir, String... args) {
        String java = ProcessHandle.current().info().command().orElse(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        for (Path mod : mods) classPath += File.pathSeparator + mod;
        List<String> command = new ArrayList<>(wrapper);
        command.add(java);
        for (String arg : args) if (arg.startsWith("-D")) command.add(arg);
        command.addAll(List.of("-cp", classPath, "standin.launch.Launch"));
        for (String arg : args) if (!arg.startsWith("-D")) command.add(arg);
        command.addAll(List.of("--gameDir", gameDir.toString()));
        try {
            return new GameProcess(new ProcessBuilder(command).redirectErrorStream(true).start());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Types one console line. */
    public void send(String line) {
        try {
            in.write(line + "\n");
            in.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits for the next printed line, after the last one awaited, that contains a match of {@code regex}. */
    public Matcher await(String regex) {
        return await(regex, TIMEOUT_MS);
    }

    /** Types {@code line} again and again until what it prints matches {@code regex}, as while a screen is still sliding in. */
    public Matcher poll(String line, String regex) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            send(line);
            try {
                return await(regex, 1000);
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    private Matcher await(String regex, long timeoutMs) {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (lines) {
            while (true) {
                for (; consumed < lines.size(); consumed++) {
                    Matcher m = pattern.matcher(lines.get(consumed));
                    if (m.find()) {
                        consumed++;
                        return m;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0 || (!process.isAlive() && consumed >= lines.size())) {
                    throw new AssertionError("No line matched /" + regex + "/; the process printed:\n" + String.join("\n", lines));
                }
                try {
                    lines.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** {@link #screenText(long)} once the open screen has settled. */
    public List<String> screenText() {
        return screenText(SETTLE_MS);
    }

    /**
     * After {@code waitMs}, the open screen: the text its frame draws, as {@code screen text} prints it, then its title
     * and widgets, from the {@code screen} typed after it to end the block.
     */
    public List<String> screenText(long waitMs) {
        sleep(waitMs);
        send("screen text");
        send("screen");
        await("^  cursor ");
        List<String> block = new ArrayList<>();
        for (String line; !(line = await("^.*$").group()).startsWith("  cursor "); ) block.add(line);
        return block;
    }

    /** In a {@link #screenText()} block, the first drawn text that reads exactly {@code text}: x, y, width and height; null if none. */
    public static int[] find(List<String> screen, String text) {
        for (String line : screen) {
            Matcher m = TEXT.matcher(line);
            if (m.matches() && m.group(1).equals(text)) return position(m);
        }
        return null;
    }

    /** Where the open screen draws {@code text} once it has settled, read again until it is drawn: x, y, width and height. */
    public int[] find(String text) {
        sleep(SETTLE_MS);
        return position(poll("screen text", "^  text \"(" + Pattern.quote(text) + ")\" at (-?\\d+),(-?\\d+) (\\d+)x(\\d+)$"));
    }

    /** Clicks the middle of {@code text} as a {@link #screenText()} block places it, with {@code button} if one is given. */
    public void click(List<String> screen, String text, String... button) {
        int[] at = find(screen, text);
        if (at == null) throw new AssertionError("No text \"" + text + "\" is drawn");
        click(at, button);
    }

    /** Clicks the middle of {@code text} where the open screen draws it (see {@link #find(String)}), with {@code button} if one is given. */
    public void click(String text, String... button) {
        click(find(text), button);
    }

    private void click(int[] at, String... button) {
        send("mouse click " + (at[0] + at[2] / 2) + " " + (at[1] + at[3] / 2) + (button.length > 0 ? " " + button[0] : ""));
    }

    /** The x, y, width and height of a line matched as {@link #TEXT} is. */
    private static int[] position(Matcher text) {
        return new int[] {Integer.parseInt(text.group(2)), Integer.parseInt(text.group(3)), Integer.parseInt(text.group(4)), Integer.parseInt(text.group(5))};
    }

    /** Draws the frame into {@code file} with {@code shot} and reads it. */
    public BufferedImage shot(Path file) {
        send("shot " + file);
        await("Shot written");
        try {
            return ImageIO.read(file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs {@code ffmpeg -v error -y <args>} in {@code dir} (made if missing) and fails unless it succeeds. */
    public static void ffmpeg(Path dir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        Files.createDirectories(dir);
        int exit = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start().waitFor();
        if (exit != 0) throw new AssertionError(String.join(" ", command) + " exited with " + exit);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Everything printed so far. */
    public String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    @Override
    public void close() {
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly();
        } catch (InterruptedException e) {
            process.destroyForcibly();
        }
    }
}
