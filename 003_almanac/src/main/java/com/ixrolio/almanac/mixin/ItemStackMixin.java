/*
 * Makes ItemNBTUtil.checkAndFix run on item stacks at the start of three ItemStack methods: two
 * instance methods that act on this stack, and one static method that takes two stacks. The fix
 * happens before the original method body reads the stack's data, so that body only sees the data
 * after it is fixed.
 */
package com.ixrolio.almanac.mixin;

import com.ixrolio.almanac.util.ItemNBTUtil;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs the item data fix before stacks are split, copied or compared.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {

    @Inject(method = "split", at = @At("HEAD"))
    private void almanac$splitInject(CallbackInfoReturnable<ItemStack> cir) {
        // The cast through Object is needed because the mixin class is not statically an
        // ItemStack.
        ItemNBTUtil.checkAndFix((ItemStack) (Object) this);
    }

    @Inject(method = "copy", at = @At("HEAD"))
    private void almanac$copyInject(CallbackInfoReturnable<ItemStack> cir) {
        ItemNBTUtil.checkAndFix((ItemStack) (Object) this);
    }

    /**
     * The target is static, so both argument stacks are fixed here instead of this.
     */
    @Inject(method = "isSameItemSameComponents", at = @At("HEAD"))
    private static void almanac$isSameItemSameComponentsInject(ItemStack stack1, ItemStack stack2, CallbackInfoReturnable<Boolean> cir) {
        ItemNBTUtil.checkAndFix(stack1);
        ItemNBTUtil.checkAndFix(stack2);
    }
}
