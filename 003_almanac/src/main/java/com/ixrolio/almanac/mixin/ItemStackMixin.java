/*
 * Makes ItemNBTUtil.checkAndFix run on item stacks at the start of three class_1799 methods: two
 * instance methods that act on this stack, and one static method that takes two stacks. The fix
 * happens before the original method body reads the stack's data, so that body only sees the data
 * after it is fixed.
 */
package com.ixrolio.almanac.mixin;

import com.ixrolio.almanac.util.ItemNBTUtil;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs the item data fix before stacks are split, copied or compared.
 */
@Mixin(class_1799.class)
public abstract class ItemStackMixin {

    @Inject(method = "method_7971", at = @At("HEAD"))
    private void almanac$splitInject(CallbackInfoReturnable<class_1799> cir) {
        // The cast through Object is needed because the mixin class is not statically a
        // class_1799.
        ItemNBTUtil.checkAndFix((class_1799) (Object) this);
    }

    @Inject(method = "method_7972", at = @At("HEAD"))
    private void almanac$copyInject(CallbackInfoReturnable<class_1799> cir) {
        ItemNBTUtil.checkAndFix((class_1799) (Object) this);
    }

    /**
     * The target is static, so both argument stacks are fixed here instead of this.
     */
    @Inject(method = "method_31577", at = @At("HEAD"))
    private static void almanac$isSameItemSameTagsInject(class_1799 stack1, class_1799 stack2, CallbackInfoReturnable<Boolean> cir) {
        ItemNBTUtil.checkAndFix(stack1);
        ItemNBTUtil.checkAndFix(stack2);
    }
}
