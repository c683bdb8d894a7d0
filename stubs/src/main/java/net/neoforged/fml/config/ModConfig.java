/*
 * Stand-in for FML's ModConfig: one config file a mod registered, of a type. Client, common and
 * startup files load from config/ when registered; server files load with the world (serverconfig/ of
 * the game directory) or, on a client joined to a dedicated server, from the values the server sends.
 */
package net.neoforged.fml.config;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /** Where the file lives under the game directory. */
    public Path path() {
        return FMLPaths.GAMEDIR.get().resolve(type == Type.SERVER ? "serverconfig" : "config").resolve(fileName);
    }
}
