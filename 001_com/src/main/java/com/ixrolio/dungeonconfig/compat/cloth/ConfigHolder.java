package com.ixrolio.dungeonconfig.compat.cloth;

import com.ixrolio.dungeonconfig.api.DungeonConfig;

/**
 * Holder side of the bridge: it owns the config class instance and keeps it
 * in sync with the backing DungeonConfig.
 */
public interface ConfigHolder<T extends ConfigData> {

    Class<T> getConfigClass();

    T getConfig();

    /** Copies every value out of {@code newConfig} into the held config and the engine. */
    void setConfig(T newConfig);

    void save();

    /** @return false when validation rejected what was loaded and reset to defaults */
    boolean load();

    void resetToDefault();

    void registerSaveListener(ConfigSerializeEvent.Save<T> listener);

    void registerLoadListener(ConfigSerializeEvent.Load<T> listener);

    /** The backing DungeonConfig, for callers who want engine-level access. */
    DungeonConfig dungeonConfig();
}
