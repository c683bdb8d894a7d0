/*
 * Hooks the end of the class_2170 constructor so that CommonClass.registerCommands receives the
 * dispatcher that class_2170 keeps in field_9832. The hook runs only after the constructor
 * returns, when that field has been assigned.
 */
package com.ixrolio.almanac.mixin;

import com.ixrolio.almanac.CommonClass;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2170.class)
public class CommandsMixin {

    @Shadow
    @Final
    private CommandDispatcher<class_2168> field_9832;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void almanac$registerCommands(class_2170.class_5364 selection, class_7157 context, CallbackInfo callbackInfo) {
        // Runs once for each class_2170 instance that is built.
        CommonClass.registerCommands(this.field_9832);
    }
}
