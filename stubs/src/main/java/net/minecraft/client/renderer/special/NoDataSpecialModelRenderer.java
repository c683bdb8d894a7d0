/*
 * Stand-in for Minecraft's NoDataSpecialModelRenderer: a special model that reads nothing from the
 * item stack it draws.
 */
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor);

    interface Unbaked extends SpecialModelRenderer.Unbaked {
        @Override
        SpecialModelRenderer<Void> bake(SpecialModelRenderer.BakingContext context);
    }
}
