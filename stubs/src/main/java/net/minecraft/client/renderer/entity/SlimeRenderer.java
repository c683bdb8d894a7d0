/*
 * Stand-in for Minecraft's SlimeRenderer: draws a slime.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.cubemob.Slime;

/**
 * Squish is never filled in this stub and stays 0; Minecraft's renderer sets it from the slime.
 */
public class SlimeRenderer extends LivingEntityRenderer<Slime, SlimeRenderState> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/slime/slime.png");

    public SlimeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public SlimeRenderState createRenderState() {
        return new SlimeRenderState();
    }

    @Override
    public Identifier getTextureLocation(SlimeRenderState state) {
        return TEXTURE;
    }
}
