/*
 * Stand-in for Minecraft's MagmaCubeRenderer: draws a magma cube.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.SlimeRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;

/**
 * Light here comes from the block at its position; Minecraft's renderer always gives magma cubes
 * 15, and fills squish.
 */
public class MagmaCubeRenderer extends LivingEntityRenderer<MagmaCube, SlimeRenderState> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/slime/magmacube.png");

    public MagmaCubeRenderer(EntityRendererProvider.Context context) {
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
