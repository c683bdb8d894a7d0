/*
 * Adds a per-mob int counter to Mob through a mixin and persists it in the entity's save data
 * under its own key. Other code reaches the counter by casting a Mob to PickedSlotsHolder.
 */
package com.ixrolio.almanac.mixin;

import com.ixrolio.almanac.util.PickedSlotsHolder;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stores and reads the picked-slot value in Mob NBT.
 */
@Mixin(Mob.class)
public abstract class MobPersistenceMixin implements PickedSlotsHolder {

    @Unique private static final String almanac$NBT_KEY = "almanac_picked_slots";
    /**
     * Defaults to 0, the same value a mob loaded without the key reads back.
     */
    @Unique private int almanac$pickedSlots = 0;

    @Override
    public int almanac$getPickedSlots() {
        return this.almanac$pickedSlots;
    }

    @Override
    public void almanac$setPickedSlots(int slots) {
        this.almanac$pickedSlots = slots;
    }

    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void almanac$savePickedSlots(CompoundTag output, CallbackInfo ci) {
        // Zero is not written, so untouched mobs carry no extra key; on load a missing key reads
        // as 0, so nothing is lost.
        if (this.almanac$pickedSlots != 0) {
            output.putInt(almanac$NBT_KEY, this.almanac$pickedSlots);
        }
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void almanac$loadPickedSlots(CompoundTag input, CallbackInfo ci) {
        // For example, a stored -1 loads as 255, while 300 loads unchanged.
        int slots = input.getInt(almanac$NBT_KEY);
        // Negative stored values are reduced to their low byte
        this.almanac$pickedSlots = slots < 0 ? slots & 0xFF : slots;
    }
}
