/*
 * Stand-in for Minecraft's TadpoleRenderer: draws a tadpole.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.frog.Tadpole;

/**
 * Rotations, walk and age stay at their defaults here, unlike Minecraft, whose living renderer
 * fills them.
 */
public class TadpoleRenderer extends LivingEntityRenderer<Tadpole, LivingEntityRenderState> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/tadpole/tadpole.png");

    public TadpoleRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}
