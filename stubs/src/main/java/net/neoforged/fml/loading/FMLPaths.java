/*
 * Stand-in for FML's FMLPaths: the game directory (the setting standin.gameDir) and its config folder.
 */
package net.neoforged.fml.loading;

import java.nio.file.Path;

import standin.GameDirectory;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return GameDirectory.get().resolve(relative);
    }
}
