/*
 * Stand-in for Minecraft's Level: a world, server or client side. This declares what the mods and
 * the game's blocks and entities call on one; the world that keeps blocks, biomes and entities
 * (ServerLevel) extends it.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public abstract class Level implements BlockGetter {
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();

    public abstract boolean isClientSide();

    public abstract RegistryAccess registryAccess();

    public RandomSource getRandom() {
        return random;
    }

    public abstract long getGameTime();

    /** The highest block height of the world. */
    public int getMaxY() {
        return 319;
    }

    public abstract Holder<Biome> getBiome(BlockPos pos);

    /** Sets the block, lets it react to being placed and tells its neighbours; false if it was already so. */
    public abstract boolean setBlockAndUpdate(BlockPos pos, BlockState state);

    /** Plays the sound and particles of a numbered world event at a position. */
    public abstract void levelEvent(int type, BlockPos pos, int data);

    /** Has {@code fluid} tick at {@code pos} after {@code delay} game ticks. */
    public abstract void scheduleTick(BlockPos pos, Fluid fluid, int delay);

    public DamageSources damageSources() {
        return damageSources;
    }
}
