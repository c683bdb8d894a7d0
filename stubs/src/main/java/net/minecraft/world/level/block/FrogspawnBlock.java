/*
 * Stand-in for Minecraft's FrogspawnBlock: frogspawn, which hatches tadpoles where it lies when it
 * gets a random tick.
 */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.frog.Tadpole;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FrogspawnBlock extends Block {
    public FrogspawnBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Hatches: the spawn goes, and its tadpoles come out where it lay. */
    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        spawnTadpoles(level, pos, random);
    }

    /** Hatches two to six tadpoles at the spawn's position. */
    private void spawnTadpoles(ServerLevel level, BlockPos pos, RandomSource random) {
        int count = 2 + random.nextInt(5);
        for (int i = 0; i < count; i++) {
            Tadpole tadpole = EntityTypes.TADPOLE.create(level, EntitySpawnReason.BREEDING);
            if (tadpole != null) {
                tadpole.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                level.addFreshEntity(tadpole);
            }
        }
    }
}
