/*
 * Stand-in for Minecraft's Entity: a thing in a world, of a type, with a position and motion; it
 * ticks with its world until it is removed, and saves itself into a CompoundTag and loads from one.
 */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private int id;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Whether this instance runs the entity's behaviour, which the server side does. */
    public boolean isEffectiveAi() {
        return level != null && !level.isClientSide();
    }

    /** One game tick of the entity; nothing unless an entity says otherwise. */
    public void tick() {
    }

    /** Takes the entity out of its world. */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Writes the entity's position, then what its kind adds, into {@code tag}. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        readAdditionalSaveData(tag);
    }

    /** What an entity of this kind saves besides its position; nothing unless a kind says otherwise. */
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isSpectator() {
        return false;
    }

    /** The box the entity takes up: its type's size, standing on its position. */
    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }
}
