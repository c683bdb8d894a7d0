/*
 * Stand-in for Minecraft's LivingEntity: an entity with health, a brain, effects and a held item.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Brain<?> brain;
    private float health;
    private ItemStack mainHandItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
        brain = makeBrain(new Brain.Packed());
    }

    protected Brain<?> makeBrain(Brain.Packed packed) {
        return Brain.<LivingEntity>provider(List.of(), entity -> List.of()).makeBrain(this, packed);
    }

    public Brain<?> getBrain() {
        return brain;
    }

    /** The base max health its type's default attributes give, else the attribute's default. */
    public float getMaxHealth() {
        AttributeSupplier attributes = DefaultAttributes.getSupplier(getType());
        return (float) (attributes != null && attributes.hasAttribute(Attributes.MAX_HEALTH)
                ? attributes.getBaseValue(Attributes.MAX_HEALTH) : Attributes.MAX_HEALTH.value().getDefaultValue());
    }

    public float getHealth() {
        return health;
    }

    /** Takes {@code amount} of health; true if the entity was hurt. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0 || health <= 0) return false;
        health = Math.max(0, health - amount);
        return true;
    }

    /** Moves by the entity's motion. */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHandItem = stack;
    }
}
