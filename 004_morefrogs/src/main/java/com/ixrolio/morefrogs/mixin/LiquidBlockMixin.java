/*
 * Lets super hot water turn into another block when vanilla liquid code checks whether a liquid
 * should spread. If the fluid can react and SuperHotWaterInteractions gives a result block, that
 * block is placed, a level event is fired, and the vanilla spread check is cut short.
 */
package com.ixrolio.morefrogs.mixin;

import com.ixrolio.morefrogs.fluids.SuperHotWaterInteractions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LiquidBlock.class)
public abstract class LiquidBlockMixin {

    /**
     * Runs at the head of shouldSpreadLiquid, before vanilla's own liquid interactions, so the
     * super hot water reaction takes priority.
     */
    @Inject(method = "shouldSpreadLiquid", at = @At("HEAD"), cancellable = true)
    private void morefrogs$superHotWaterInteractions(Level level, BlockPos pos, BlockState state,
                                                     CallbackInfoReturnable<Boolean> cir) {
        if (!SuperHotWaterInteractions.canReact(state.getFluidState())) return;
        BlockState result = SuperHotWaterInteractions.resultAt(level, pos);
        // A null result means no reaction applies here, and the vanilla method runs unchanged.
        if (result == null) return;
        level.setBlockAndUpdate(pos, result);
        level.levelEvent(1501, pos, 0);
        // Returning false stops vanilla from going on to spread or react with the liquid that was
        // just replaced.
        cir.setReturnValue(false);
    }
}
