/*
 * Mixin accessor for SoundManager's private sound engine. With SoundEngineAccessor it reaches the
 * channel map from a SoundManager.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sound engine. */
@Mixin(SoundManager.class)
public interface SoundManagerAccessor {

    @Accessor("soundEngine")
    SoundEngine dungeonconfig$engine();
}
