/*
 * Stand-in for Minecraft's Tadpole: the young of a frog. It grows up into a frog after
 * TICKS_TO_GROW_UP game ticks, and a player can pick it up with a bucket it takes to.
 */
package net.minecraft.world.entity.animal.frog;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Tadpole extends Mob {
    public static final int TICKS_TO_GROW_UP = 24000;

    private int age;

    public Tadpole(EntityType<? extends Tadpole> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MOVEMENT_SPEED, 1.0)
                .add(Attributes.MAX_HEALTH, 6.0);
    }

    public int getAge() {
        return age;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved() && level() instanceof ServerLevel && ++age >= TICKS_TO_GROW_UP) ageUp();
    }

    /** Turns into a frog where it is: the frog is set up as it spawns, and the tadpole goes. */
    private void ageUp() {
        ServerLevel level = (ServerLevel) level();
        Frog frog = EntityTypes.FROG.create(level, EntitySpawnReason.CONVERSION);
        if (frog == null) return;
        frog.setPos(getX(), getY(), getZ());
        frog.finalizeSpawn(level, new DifficultyInstance(), EntitySpawnReason.CONVERSION, null);
        level.addFreshEntity(frog);
        discard();
    }

    /** Whether the stack in a player's hand can scoop the tadpole up: a water bucket. */
    public boolean canBePickedUpWithBucket(ItemStack stack) {
        return stack.is(Items.WATER_BUCKET);
    }

    /** Picked up with a bucket it takes to, the tadpole goes and the player holds its bucket. */
    @Override
    public boolean interact(Player player) {
        if (!canBePickedUpWithBucket(player.getMainHandItem())) return false;
        player.setMainHandItem(getBucketItemStack());
        discard();
        return true;
    }

    /** The bucket a tadpole picked up with a bucket becomes. */
    public ItemStack getBucketItemStack() {
        return new ItemStack(Items.TADPOLE_BUCKET);
    }
}
