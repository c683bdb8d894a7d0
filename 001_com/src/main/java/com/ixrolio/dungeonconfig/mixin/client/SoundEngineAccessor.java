/*
 * Mixin accessor that returns the engine's instanceToChannel field itself, not a copy. That map
 * links each playing SoundInstance to its channel handle.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the live sound-to-channel map. */
@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {

    @Accessor("instanceToChannel")
    Map<SoundInstance, ChannelAccess.ChannelHandle> dungeonconfig$channels();
}
