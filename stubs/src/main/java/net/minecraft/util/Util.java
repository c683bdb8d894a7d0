/*
 * Stand-in for Minecraft's Util: the game clock in milliseconds and the collection helpers the mods call.
 */
package net.minecraft.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static <K extends Enum<K>, V> Map<K, V> makeEnumMap(Class<K> type, Function<K, V> values) {
        EnumMap<K, V> map = new EnumMap<>(type);
        for (K key : type.getEnumConstants()) map.put(key, values.apply(key));
        return map;
    }
}
