/*
 * Stand-in for Minecraft's LevelResource: a part of a world's folder, by its path inside it.
 */
package net.minecraft.world.level.storage;

public final class LevelResource {
    /** The world's folder itself. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
