/*
 * Part of the stand-in host: the client's world while it is in one. The client keeps no copy of the
 * server's blocks, so every position reads as air.
 */
package standin.host;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

final class ClientWorld extends ClientLevel {
    private final RegistryAccess registries = RegistryDataLoader.load();

    @Override
    public RegistryAccess registryAccess() {
        return registries;
    }

    @Override
    public long getGameTime() {
        return 0;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        throw new UnsupportedOperationException("The client world keeps no biomes");
    }

    @Override
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return false;
    }

    @Override
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** The client ticks no fluids. */
    @Override
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return Fluids.EMPTY.defaultFluidState();
    }
}
