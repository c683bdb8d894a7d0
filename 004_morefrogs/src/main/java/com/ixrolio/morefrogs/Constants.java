/*
 * Holds the mod's id, display name and logger, and builds identifiers in the mod's namespace.
 */
package com.ixrolio.morefrogs;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Constants {
    public static final String MOD_ID = "morefrogs";
    public static final String MOD_NAME = "More Frogs";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    private Constants() {}

    /**
     * For example, id("block/super_hot_water_flow") gives morefrogs:block/super_hot_water_flow.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
