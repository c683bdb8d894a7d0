/*
 * Stand-in for Minecraft's FrogRenderer: draws a frog with the texture of its variant.
 */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.FrogRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.frog.Frog;

public class FrogRenderer extends LivingEntityRenderer<Frog, FrogRenderState> {
    public FrogRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public FrogRenderState createRenderState() {
        return new FrogRenderState();
    }

    @Override
    public void extractRenderState(Frog frog, FrogRenderState state, float partialTick) {
        super.extractRenderState(frog, state, partialTick);
        // Only the texture is filled in; Minecraft also copies the swimming flag and the four
        // animation states here.
        Identifier asset = frog.getVariant().value().assetId();
        state.texture = asset.withPath("textures/" + asset.getPath() + ".png");
    }

    @Override
    public Identifier getTextureLocation(FrogRenderState state) {
        return state.texture;
    }
}
