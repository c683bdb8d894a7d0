/*
 * Opens KeyMapping's private state: the static registry of all mappings, each mapping's bound key,
 * and its click counter, which can be both read and written.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the game's registered keys and their live click counts. */
@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {

    @Accessor("ALL")
    static Map<String, KeyMapping> dungeonconfig$all() {
        // Never runs; Mixin replaces the body with a read of the static field, and the throw only
        // marks the method as a stub.
        throw new AssertionError();
    }

    @Accessor("key")
    InputConstants.Key dungeonconfig$key();

    @Accessor("clickCount")
    int dungeonconfig$clickCount();

    /**
     * Writes the same counter the getter above reads, so pending clicks can be reset or adjusted.
     */
    @Accessor("clickCount")
    void dungeonconfig$setClickCount(int value);
}
