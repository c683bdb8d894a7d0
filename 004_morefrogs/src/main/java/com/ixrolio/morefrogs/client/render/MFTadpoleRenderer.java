/*
 * Keeps the vanilla tadpole model and rendering but swaps in a texture chosen per family.
 */
package com.ixrolio.morefrogs.client.render;

import com.ixrolio.morefrogs.Constants;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.TadpoleRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class MFTadpoleRenderer extends TadpoleRenderer {
    private final Identifier texture;

    public MFTadpoleRenderer(EntityRendererProvider.Context context, String family) {
        super(context);
        // Built once here, so every render state gets the same texture; family "nether" gives
        // "textures/entity/tadpole/nether_tadpole.png" through Constants.id.
        this.texture = Constants.id("textures/entity/tadpole/" + family + "_tadpole.png");
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return this.texture;
    }
}
