/*
 * Stand-in for Minecraft's LivingEntity: an entity with health, a brain, effects and equipment (the
 * held item in the main hand). Each game tick its effects count down and it falls (unless it stands on
 * a block or floats in a fluid), taking fall damage as it lands; when its health runs out it dies and
 * drops its loot. It saves its health.
 */
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;
    /** A fall shorter than this hurts nothing. */
    private static final float SAFE_FALL_DISTANCE = 3.0F;

    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Brain<?> brain;
    private float health;
    private float fallDistance;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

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

    /** The value its type's default attributes give, else the attribute's default. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeSupplier attributes = DefaultAttributes.getSupplier(getType());
        return attributes != null && attributes.hasAttribute(attribute) ? attributes.getBaseValue(attribute) : attribute.value().getDefaultValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    /** Takes {@code amount} of health, and dies if none is left; true if the entity was hurt. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (amount <= 0 || health <= 0) return false;
        health = Math.max(0, health - amount);
        if (health == 0) die(level, source);
        return true;
    }

    /** Drops the loot of this death (what the loot context of this entity and {@code source} gives), then leaves the world. */
    protected void die(ServerLevel level, DamageSource source) {
        LootContext context = new LootContext(Map.of(LootContextParams.THIS_ENTITY, this, LootContextParams.DAMAGE_SOURCE, source), level.getRandom());
        for (ItemStack stack : LootTable.EMPTY.getRandomItems(context)) {
            level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), stack));
        }
        discard();
    }

    @Override
    public void tick() {
        activeEffects.values().removeIf(effect -> !effect.tick());
        aiStep();
    }

    /** Moves the entity for one tick: it falls unless it stands on a block or floats in a fluid. */
    protected void aiStep() {
        setOnGround(getY() == Math.floor(getY()) && level().getBlockState(blockPosition().below()).canOcclude());
        Vec3 motion = getDeltaMovement();
        if (!level().getFluidState(blockPosition()).isEmpty()) {
            fallDistance = 0;
            setDeltaMovement(motion.x, 0, motion.z);
        } else if (!onGround()) {
            setDeltaMovement(motion.x, motion.y - GRAVITY, motion.z);
        }
        travel(Vec3.ZERO);
        motion = getDeltaMovement();
        setDeltaMovement(motion.x, motion.y * DRAG, motion.z);
    }

    /** Moves by the entity's motion. */
    public void travel(Vec3 input) {
        move(getDeltaMovement());
    }

    /** Moves by {@code motion}; going down onto a block that fills its space, it lands on it and takes fall damage. */
    private void move(Vec3 motion) {
        double y = getY() + motion.y;
        if (motion.y < 0) {
            // The blocks whose tops it passes, from the highest down.
            for (int blockY = Mth.floor(getY()) - 1; blockY >= Math.ceil(y) - 1; blockY--) {
                if (level().getBlockState(new BlockPos(Mth.floor(getX()), blockY, Mth.floor(getZ()))).canOcclude()) {
                    fallDistance += (float) (getY() - (blockY + 1));
                    setPos(getX() + motion.x, blockY + 1, getZ() + motion.z);
                    setDeltaMovement(motion.x, 0, motion.z);
                    setOnGround(true);
                    int damage = (int) Math.ceil(fallDistance - SAFE_FALL_DISTANCE);
                    fallDistance = 0;
                    if (damage > 0 && level() instanceof ServerLevel server) hurtServer(server, server.damageSources().fall(), damage);
                    return;
                }
            }
            fallDistance -= (float) motion.y;
        }
        setPos(getX() + motion.x, y, getZ() + motion.z);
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
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public void setMainHandItem(ItemStack stack) {
        setItemSlot(EquipmentSlot.MAINHAND, stack);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** Drops the stack as an item entity where the entity stands; null off a server world. */
    public @Nullable ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel server)) return null;
        ItemEntity item = new ItemEntity(server, getX(), getY(), getZ(), stack);
        server.addFreshEntity(item);
        return item;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getFloat("Health");
    }
}
