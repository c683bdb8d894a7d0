/*
 * Stand-in for Minecraft's client: the one instance, its main loop (queued tasks between ticks, 20 a
 * second, each tick followed by a frame), its window, input, screens, font, textures, resources,
 * sounds, options, game directory, the world connection it is in, the client world and its entity
 * renderers.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

import standin.ClassPathResources;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Gui gui;
    public final Options options;
    public final File gameDirectory;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public volatile @Nullable ClientLevel level;
    private final Window window = new Window();
    private final ResourceManager resourceManager = new ClassPathResources();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SoundManager soundManager = new SoundManager(resourceManager);
    private final MusicManager musicManager = new MusicManager();
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private volatile @Nullable MinecraftServer singleplayerServer;
    private volatile @Nullable ClientPacketListener connection;
    private volatile @Nullable ServerData currentServer;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        gui = new Gui(this);
        options = new Options(gameDirectory.toPath());
    }

    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    /** The main loop: runs queued tasks, and ticks and draws a frame every 50 ms, until {@link #stop()}. */
    public void run() {
        long next = System.nanoTime();
        while (running) {
            try {
                Runnable task = tasks.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
                if (task != null) {
                    task.run();
                } else {
                    next += 50_000_000L;
                    tick();
                    render();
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
        soundManager.tick();
    }

    private void handleKeybinds() {
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Draws a frame: the open screen extracts what it shows, at the mouse, into a new render state. */
    public GuiRenderState render() {
        GuiRenderState state = new GuiRenderState();
        Screen screen = gui.screen();
        if (screen != null) {
            int mouseX = (int) mouseHandler.xpos(), mouseY = (int) mouseHandler.ypos();
            screen.extractRenderState(new GuiGraphicsExtractor(this, state), mouseX, mouseY, 0f);
        }
        return state;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Queues a task like {@link #execute}; the future completes once the main loop has run it. */
    public CompletableFuture<Void> submit(Runnable task) {
        return CompletableFuture.runAsync(task, this::execute);
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    /** Whether the game is paused; the stand-in has no pause menu, so it never is. */
    public boolean isPaused() {
        return false;
    }

    /** A text field got or lost the keyboard focus; the window would start or stop its text input (IME) then, and here has none. */
    public void onTextInputFocusChange(GuiEventListener listener, boolean focused) {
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
