package com.ixrolio.dungeonconfig.mixin.client;

import com.ixrolio.dungeonconfig.client.ConfigKey;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Runs the config key check after the client has handled its key bindings.
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    @Inject(method = "handleKeybinds", at = @At("TAIL"))
    private void dungeonconfig$openKey(CallbackInfo ci) {
        ConfigKey.tick();
    }
}
