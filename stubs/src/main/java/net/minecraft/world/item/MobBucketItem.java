/*
 * Stand-in for Minecraft's MobBucketItem: a bucket holding a fluid and a mob, with the sound of
 * emptying it.
 */
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.material.Fluid;

public class MobBucketItem extends BucketItem {
    private final EntityType<? extends Mob> type;
    private final SoundEvent emptySound;

    public MobBucketItem(EntityType<? extends Mob> type, Fluid content, SoundEvent emptySound, Item.Properties properties) {
        super(content, properties);
        this.type = type;
        this.emptySound = emptySound;
    }

    public EntityType<? extends Mob> getType() {
        return type;
    }

    public SoundEvent getEmptySound() {
        return emptySound;
    }
}
