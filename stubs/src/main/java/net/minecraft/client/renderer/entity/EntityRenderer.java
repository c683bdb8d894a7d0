/*
 * Stand-in for Minecraft's EntityRenderer: reads an entity into a render state (its size and the
 * block light it is drawn with), from which it is drawn.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.boundingBoxWidth = entity.getType().getWidth();
        state.boundingBoxHeight = entity.getType().getHeight();
        state.lightCoords = getBlockLightLevel(entity, entity.blockPosition());
    }

    /** The block light at the entity: what the block at its position gives off. */
    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return entity.level().getBlockState(pos).getLightEmission();
    }
}
