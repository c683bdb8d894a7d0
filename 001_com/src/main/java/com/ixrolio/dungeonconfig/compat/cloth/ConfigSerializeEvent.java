package com.ixrolio.dungeonconfig.compat.cloth;

import net.minecraft.world.InteractionResult;

/**
 * Serialization hooks with Cloth Config's shapes. Listeners return a result
 * for compatibility; the holder does not act on it.
 */
public final class ConfigSerializeEvent {

    private ConfigSerializeEvent() {
    }

    @FunctionalInterface
    public interface Save<T extends ConfigData> {
        InteractionResult onSave(ConfigHolder<T> holder, T config);
    }

    @FunctionalInterface
    public interface Load<T extends ConfigData> {
        InteractionResult onLoad(ConfigHolder<T> holder, T config);
    }
}
