/*
 * Stand-in for Minecraft's LivingEntityRenderer: the renderer of a living entity, drawn with a
 * texture.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> extends EntityRenderer<T, S> {
    protected LivingEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public abstract Identifier getTextureLocation(S state);
}
