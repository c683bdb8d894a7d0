/*
 * Hooks the end of the Commands constructor so that CommonClass.registerCommands receives the
 * dispatcher that Commands keeps in its dispatcher field. The hook runs only after the constructor
 * returns, when that field has been assigned.
 */
package com.ixrolio.almanac.mixin;

import com.ixrolio.almanac.CommonClass;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Commands.class)
public class CommandsMixin {

    @Shadow
    @Final
    private CommandDispatcher<CommandSourceStack> dispatcher;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void almanac$registerCommands(Commands.CommandSelection selection, CommandBuildContext context, CallbackInfo callbackInfo) {
        // Runs once for each Commands instance that is built.
        CommonClass.registerCommands(this.dispatcher);
    }
}
