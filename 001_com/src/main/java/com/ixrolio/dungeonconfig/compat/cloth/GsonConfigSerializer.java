package com.ixrolio.dungeonconfig.compat.cloth;

/**
 * The JSON serializer ported configs specify; its legacy filename is the
 * config name with a {@code .json} suffix.
 */
public class GsonConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {

    private final Config definition;

    public GsonConfigSerializer(Config definition, Class<T> configClass) {
        this.definition = definition;
    }

    @Override
    public String legacyFileName() {
        return definition.name() + ".json";
    }
}
