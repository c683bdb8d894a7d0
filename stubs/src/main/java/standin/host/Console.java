/*
 * Part of the stand-in host: the console the player types into (stdin) and where the host prints what
 * happens (stdout). Commands are registered by the parts of the host that act on them, and each one
 * runs on the thread its part names (the client or server thread).
 */
package standin.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class Console {
    private static final Map<String, Command> COMMANDS = new TreeMap<>();

    private record Command(String usage, Executor thread, Consumer<String> action) {
    }

    private Console() {
    }

    /** Prints one line of what happens. */
    public static synchronized void out(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Adds a command: its name, what follows it in the usage line, and the thread it runs on. */
    public static synchronized void register(String name, String usage, Executor thread, Consumer<String> action) {
        COMMANDS.put(name, new Command(usage, thread, action));
    }

    /** Reads commands from stdin until it ends, then runs {@code atEnd}. */
    public static void readStdin(Runnable atEnd) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    run(line);
                }
            } catch (IOException e) {
                out("Console closed: " + e.getMessage());
            }
            atEnd.run();
        }, "Console");
        reader.setDaemon(true);
        reader.start();
    }

    /** Runs one typed line. */
    public static void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        String name = trimmed.split("\\s+", 2)[0];
        String args = trimmed.substring(name.length()).trim();
        Command command;
        synchronized (Console.class) {
            if (name.equals("help")) {
                COMMANDS.forEach((n, c) -> out("  " + n + (c.usage.isEmpty() ? "" : " " + c.usage)));
                return;
            }
            command = COMMANDS.get(name);
            if (command == null && name.startsWith("/")) {
                command = COMMANDS.get("/");
                args = trimmed.substring(1);
            }
        }
        if (command == null) {
            out("Unknown command: " + name + " (type help)");
            return;
        }
        String argument = args;
        Command chosen = command;
        chosen.thread.execute(() -> {
            try {
                chosen.action.accept(argument);
            } catch (RuntimeException e) {
                out("Command failed: " + e);
                e.printStackTrace();
            }
        });
    }
}
