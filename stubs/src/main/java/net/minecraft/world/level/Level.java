/*
 * Stand-in for Minecraft's Level: a world, server or client side. This declares what the mods call
 * on one; the world that keeps blocks, biomes and entities extends it.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockGetter {
    public abstract boolean isClientSide();

    public abstract RegistryAccess registryAccess();

    public abstract RandomSource getRandom();

    public abstract long getGameTime();

    /** The highest block height of the world. */
    public abstract int getMaxY();

    public abstract Holder<Biome> getBiome(BlockPos pos);

    public abstract boolean setBlockAndUpdate(BlockPos pos, BlockState state);

    /** Plays the sound and particles of a numbered world event at a position. */
    public abstract void levelEvent(int type, BlockPos pos, int data);
}
