/*
 * Stand-in for Minecraft's client: the one instance, its main loop (queued tasks between ticks, 20 a
 * second), its screens, options, font, game directory, the world connection it is in and the
 * client world (none until the host keeps one), and its entity renderers.
 */
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public volatile @Nullable ClientLevel level;
    public final Options options = new Options();
    public final File gameDirectory;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile @Nullable Thread thread;
    private volatile boolean running = true;
    private volatile @Nullable MinecraftServer singleplayerServer;
    private volatile @Nullable ClientPacketListener connection;
    private volatile @Nullable ServerData currentServer;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    /** The main loop: runs queued tasks, and ticks every 50 ms, until {@link #stop()}. */
    public void run() {
        thread = Thread.currentThread();
        long next = System.nanoTime();
        while (running) {
            try {
                Runnable task = tasks.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (task != null) {
                    task.run();
                } else {
                    tick();
                    next += 50_000_000L;
                }
            } catch (InterruptedException e) {
                running = false;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        running = false;
    }

    public void tick() {
        handleKeybinds();
    }

    private void handleKeybinds() {
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    /** The server joined over the network, or null (in singleplayer too). */
    public @Nullable ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(@Nullable ServerData server) {
        this.currentServer = server;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }
}
