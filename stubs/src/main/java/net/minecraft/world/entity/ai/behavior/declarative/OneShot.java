/*
 * Stand-in for Minecraft's OneShot: a behaviour built from parts that acts at once when it runs.
 * Here it holds its name and the values it was made with.
 */
package net.minecraft.world.entity.ai.behavior.declarative;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;

public class OneShot<E extends LivingEntity> implements BehaviorControl<E> {
    private final String name;
    private final List<Object> settings;

    public OneShot(String name, Object... settings) {
        this.name = name;
        this.settings = List.of(settings);
    }

    public List<Object> settings() {
        return settings;
    }

    @Override
    public String debugString() {
        return name + settings;
    }
}
