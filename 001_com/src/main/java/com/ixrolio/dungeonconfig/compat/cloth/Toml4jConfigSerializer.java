package com.ixrolio.dungeonconfig.compat.cloth;

/**
 * A stand-in for the TOML config serializer. It only names the legacy file,
 * so that the mod can import that file into its DungeonConfig and then retire it.
 */
public class Toml4jConfigSerializer<T extends ConfigData> implements ConfigSerializer<T> {

    private final Config definition;

    @SuppressWarnings("unused")
    public Toml4jConfigSerializer(Config definition, Class<T> configClass) {
        this.definition = definition;
    }

    @Override
    public String legacyFileName() {
        return definition.name() + ".toml";
    }
}
