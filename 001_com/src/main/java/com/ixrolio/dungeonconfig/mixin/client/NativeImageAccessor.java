/*
 * Mixin accessor that returns a NativeImage's private pixels field, the address of its native
 * pixel memory.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.mojang.blaze3d.platform.NativeImage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the native pixel pointer. */
@Mixin(NativeImage.class)
public interface NativeImageAccessor {

    @Accessor("pixels")
    long dungeonconfig$pixels();
}
