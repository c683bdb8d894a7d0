/*
 * Stand-in for Minecraft's Activity: a named activity of a mob's brain.
 */
package net.minecraft.world.entity.schedule;

/**
 * Activities here go into no registry, unlike Minecraft, which registers each one.
 */
public final class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity SWIM = new Activity("swim");
    public static final Activity LAY_SPAWN = new Activity("lay_spawn");
    public static final Activity TONGUE = new Activity("tongue");
    public static final Activity LONG_JUMP = new Activity("long_jump");

    private final String name;

    private Activity(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
