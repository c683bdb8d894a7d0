/*
 * Declares the mod's own settings on a DungeonConfig: an NBT-fix toggle and an item blacklist with
 * wildcard patterns, both under one category. The blacklist feeds ItemNBTUtil, whose cache is
 * reset on every save notification, at startup and on command reload, so pattern changes apply
 * without a restart.
 */
package com.ixrolio.almanac.config;

import com.ixrolio.almanac.Constants;
import com.ixrolio.almanac.util.ItemNBTUtil;
import com.ixrolio.dungeonconfig.api.ConfigEntry;
import com.ixrolio.dungeonconfig.api.DungeonConfig;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;

public final class AlmanacConfig {
    private static final String CATEGORY = "NBT Fix";

    /**
     * Older file names and the old nested blacklist key are listed so their values migrate into
     * this single config.
     */
    public static final DungeonConfig CONFIG = DungeonConfig.builder(Constants.MOD_ID)
            .displayName(Constants.MOD_NAME)
            .migrateFrom("almanac-nbtFix.json5", "almanac-local.toml", "almanac-common.toml")
            .migrateKey("blacklist_settings.blacklist", "blacklistItems")
            .build();

    public static final ConfigEntry<Boolean> ENABLE_NBT_FIX = CONFIG.addBoolean(
            "enableNbtFix",
            CATEGORY,
            false,
            "Toggles the empty NBT bug fix on or off."
    );

    /**
     * stringList casts the raw List class to List<String>; withElementType supplies the element
     * type that erasure removes.
     */
    public static final ConfigEntry<List<String>> BLACKLIST_ITEMS = CONFIG.add(new ConfigEntry<>(
            "blacklistItems",
            """
                    Items in this list will not be modified by Almanac.
                    Supports wildcard '*'. For example:
                      - 'minecraft:diamond' matches exactly 'minecraft:diamond'
                      - '*:diamond*' matches any item from any mod that contains 'diamond'
                      - 'minecraft:*' matches all items from minecraft namespace
                      - '*nec*' matches any item that contains 'nec', eg. 'necromancy:abc', 'my_mod:necklace'""",
            CATEGORY,
            List.of(
                    "alexscaves:sack_of_sating",
                    "hexerei:*",
                    "spelunkery:*",
                    "minecraft:spyglass",
                    "technicalcores:*"
            ),
            stringList()
    ).withElementType(String.class).withRegistry(BuiltInRegistries.ITEM));

    private AlmanacConfig() {
    }

    public static void init() {
        // The listener is attached before load, and the cache is still reset explicitly
        // afterwards, so startup does not depend on whether load fires the save callback.
        CONFIG.onSaved(ItemNBTUtil::resetCache);
        CONFIG.load();
        ItemNBTUtil.resetCache();
    }

    public static void reload() {
        // notifySaved after reload runs the onSaved listener, which is what clears the blacklist
        // cache.
        CONFIG.reload();
        CONFIG.notifySaved();
    }

    @SuppressWarnings("unchecked")
    private static Class<List<String>> stringList() {
        return (Class<List<String>>) (Class<?>) List.class;
    }
}
