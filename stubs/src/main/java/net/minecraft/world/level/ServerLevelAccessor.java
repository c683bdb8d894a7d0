/*
 * Stand-in for Minecraft's ServerLevelAccessor: a server-side world as spawning sees it.
 */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

public interface ServerLevelAccessor extends BlockGetter {
    RegistryAccess registryAccess();

    Holder<Biome> getBiome(BlockPos pos);
}
