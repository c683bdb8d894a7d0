/*
 * Mixin accessor that reads a sound channel's private OpenAL source id as an int.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.mojang.blaze3d.audio.Channel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a channel's OpenAL source id. */
@Mixin(Channel.class)
public interface ChannelAccessor {

    @Accessor("source")
    int dungeonconfig$source();
}
