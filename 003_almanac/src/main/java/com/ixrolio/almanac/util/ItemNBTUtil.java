package com.ixrolio.almanac.util;

import com.ixrolio.almanac.Constants;
import com.ixrolio.almanac.config.AlmanacConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class ItemNBTUtil {

    private static volatile boolean enabled;

    private static volatile List<Pattern> blacklist = List.of();

    private static volatile Map<Item, Boolean> blacklistCache = new ConcurrentHashMap<>();

    /**
     * Fix/clean a stack in place, returns true if an empty custom data was stripped
     */
    public static boolean checkAndFix(ItemStack stack) {
        if (!enabled || stack == null || stack.isEmpty())
            return false;

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);

        if (customData != null && customData.isEmpty()) {
            if (isBlacklisted(stack.getItem()))
                return false;
            stack.remove(DataComponents.CUSTOM_DATA);
            return true;
        }
        return false;
    }

    private static boolean isBlacklisted(Item item) {
        // The cache is taken before the patterns, so a result from an older list never lands in
        // the cache resetCache puts in place after it.
        Map<Item, Boolean> cache = blacklistCache;
        List<Pattern> patterns = blacklist;
        if (patterns.isEmpty())
            return false;
        return cache.computeIfAbsent(item, i -> {
            String id = BuiltInRegistries.ITEM.getKey(i).toString();
            for (Pattern pattern : patterns) {
                if (pattern.matcher(id).matches())
                    return true;
            }
            return false;
        });
    }

    /**
     * Compile a wildcard entry ("*" as the only metacharacter) into a Pattern.
     * All literal text is quoted.
     */
    private static Pattern wildcard(String entry) {
        StringBuilder regex = new StringBuilder();
        String[] parts = entry.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                regex.append(".*");
            if (!parts[i].isEmpty())
                regex.append(Pattern.quote(parts[i]));
        }

        return Pattern.compile(regex.toString());

    }

    /**
     * Re-read the blacklist and the enabled flag from the config and clear the lookup cache.
     */
    public static void resetCache() {
        List<Pattern> patterns = new ArrayList<>();
        for (String entry : AlmanacConfig.BLACKLIST_ITEMS.get()) {
            if (entry == null || entry.isBlank())
                continue;
            try {
                patterns.add(wildcard(entry.trim()));
            } catch (RuntimeException e) {
                Constants.LOG.error("Skipping invalid Almanac blacklist entry '{}'", entry, e);
            }
        }

        blacklist = List.copyOf(patterns);
        blacklistCache = new ConcurrentHashMap<>();
        enabled = AlmanacConfig.ENABLE_NBT_FIX.get();
    }

    /**
     * Alias for checkAndFix.
     */
    @Deprecated
    public static void fixBug(ItemStack stack) {
        checkAndFix(stack);
    }
}
