/*
 * Stand-in for Minecraft's SensorType: a kind of sensor that fills a brain's memories.
 */
package net.minecraft.world.entity.ai.sensing;

/**
 * Holds only a name, unlike Minecraft's SensorType, which also holds the factory that builds its
 * sensor.
 */
public final class SensorType {
    public static final SensorType NEAREST_LIVING_ENTITIES = new SensorType("nearest_living_entities");
    public static final SensorType HURT_BY = new SensorType("hurt_by");
    public static final SensorType FROG_ATTACKABLES = new SensorType("frog_attackables");
    public static final SensorType FROG_TEMPTATIONS = new SensorType("frog_temptations");
    public static final SensorType IS_IN_WATER = new SensorType("is_in_water");

    private final String name;

    private SensorType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
