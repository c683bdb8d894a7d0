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

    @Shadow @Final @Mutable
    public KeyMapping[] f_92059_;

    // Append the config key before options load, unless it is already present
    @Inject(method = {"load()V", "load(Z)V"}, at = @At("HEAD"))
    private void dungeonconfig$addKey(CallbackInfo ci) {
        for (KeyMapping mapping : f_92059_) {
            if (mapping.m_90860_().equals("key.dungeonconfig.open")) return;
        }
        f_92059_ = Arrays.copyOf(f_92059_, f_92059_.length + 1);
        f_92059_[f_92059_.length - 1] = ConfigKey.create();
    }
}
