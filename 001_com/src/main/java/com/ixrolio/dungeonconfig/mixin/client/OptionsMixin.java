/*
 * Before client options are loaded, adds the mod's open key to the options key list, so the loaded
 * settings can include its binding.
 */
package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.client.ConfigKey;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Options.class)
public abstract class OptionsMixin {

    /**
     * Mutable is needed because the field is final and the injected method reassigns it.
     */
    @Shadow @Final @Mutable
    public KeyMapping[] keyMappings;

    // Append the config key before options load, unless it is already present
    @Inject(method = {"load()V", "load(Z)V"}, at = @At("HEAD"))
    private void dungeonconfig$addKey(CallbackInfo ci) {
        // The name check stops a repeated load call from adding a second copy of the key.
        for (KeyMapping mapping : keyMappings) {
            if (mapping.getName().equals("key.dungeonconfig.open")) return;
        }
        // With 50 mappings the copy has 51 slots, and the new key goes at index 50.
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = ConfigKey.create();
    }
}
