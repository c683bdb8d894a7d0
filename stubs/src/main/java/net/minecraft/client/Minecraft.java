/*
 * Stand-in for Minecraft's client: the one instance, its screens, options and game directory.
 */
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.gui.Gui;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final File gameDirectory;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static @Nullable Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public boolean isLocalServer() {
        return false;
    }
}
