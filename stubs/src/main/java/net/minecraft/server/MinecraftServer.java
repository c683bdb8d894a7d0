/*
 * Stand-in for Minecraft's MinecraftServer: a server thread that runs queued tasks, with the list of
 * players on it.
 */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

import standin.GameDirectory;

public class MinecraftServer implements Executor {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Thread thread;
    private volatile boolean running = true;
    private volatile Commands commands;

    public MinecraftServer(String name) {
        thread = new Thread(this::run, name);
    }

    /** Starts the server thread; its first task builds the server's commands for this kind of server. */
    public void start(Commands.CommandSelection selection) {
        execute(() -> commands = new Commands(selection, new CommandBuildContext()));
        thread.start();
    }

    public Commands getCommands() {
        return commands;
    }

    /** A part of the world's folder; the stand-in's one world is the folder "world" in the game directory. */
    public Path getWorldPath(LevelResource resource) {
        return GameDirectory.get().resolve("world").resolve(resource.getId()).normalize();
    }

    /** Runs the queued tasks until halted; the world moves on only by the host's tick command. */
    private void run() {
        while (running) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                running = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Stops the server thread and waits for it. */
    public void halt() {
        execute(() -> running = false);
        if (!isSameThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public boolean isRunning() {
        return running;
    }

    /** Whether the world is open to LAN; the stand-in never opens it. */
    public boolean isPublished() {
        return false;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
