/*
 * Hooks Slot so that every stack read from, placed into, taken from or tested against a slot goes
 * through ItemNBTUtil.checkAndFix first. The hooks only observe: none cancels the call or replaces
 * its return value.
 */
package com.ixrolio.almanac.mixin;

import com.ixrolio.almanac.util.ItemNBTUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Slot.class)
public abstract class SlotMixin {
    /**
     * Runs at RETURN, so it checks the exact stack the slot hands to callers.
     */
    @Inject(method = "getItem", at = @At("RETURN"))
    private void almanac$getItemInject(CallbackInfoReturnable<ItemStack> cir) {
        ItemNBTUtil.checkAndFix(cir.getReturnValue());
    }

    /**
     * At HEAD, the incoming stack is checked before the slot stores it.
     */
    @Inject(method = "set", at = @At("HEAD"))
    private void almanac$setInject(ItemStack stack, CallbackInfo ci) {
        ItemNBTUtil.checkAndFix(stack);
    }

    /**
     * The full descriptor selects the two-stack overload of onQuickCraft, and both stacks are
     * checked.
     */
    @Inject(method = "onQuickCraft(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)V", at = @At("HEAD"))
    private void almanac$onQuickCraftInject(ItemStack stack1, ItemStack stack2, CallbackInfo ci) {
        ItemNBTUtil.checkAndFix(stack1);
        ItemNBTUtil.checkAndFix(stack2);
    }

    @Inject(method = "onTake", at = @At("HEAD"))
    private void almanac$onTakeInject(Player player, ItemStack stack, CallbackInfo ci) {
        ItemNBTUtil.checkAndFix(stack);
    }

    /**
     * Even a placement test that leaves the slot unchanged passes the stack through checkAndFix.
     */
    @Inject(method = "mayPlace", at = @At("HEAD"))
    private void almanac$mayPlaceInject(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        ItemNBTUtil.checkAndFix(stack);
    }
}
