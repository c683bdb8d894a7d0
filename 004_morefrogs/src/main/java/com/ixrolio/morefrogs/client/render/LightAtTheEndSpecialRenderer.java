/*
 * Draws the end-sky effect as a special model renderer that carries no per-item data, handing both
 * drawing and bounds to LightAtTheEndEffect. Every submit passes all six cube faces, and the
 * nested Unbaked record is a fieldless codec entry whose bake builds a new renderer.
 */
package com.ixrolio.morefrogs.client.render;

import com.ixrolio.morefrogs.Constants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;

import org.joml.Vector3fc;

public class LightAtTheEndSpecialRenderer implements NoDataSpecialModelRenderer {
	public static final Identifier ID = Constants.id("light_at_the_end");

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
		// Light, overlay, foil and outline arguments are ignored, and nothing is drawn while the
		// pipeline lookup is failing.
		LightAtTheEndEffect.submit(LightAtTheEndEffect.ALL_FACES, poseStack, collector);
	}

	@Override
	public void getExtents(Consumer<Vector3fc> output) {
		LightAtTheEndEffect.extents(output);
	}

	public record Unbaked() implements NoDataSpecialModelRenderer.Unbaked {
		/**
		 * A unit codec reads no fields and always yields this one instance.
		 */
		public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(new Unbaked());

		@Override
		public SpecialModelRenderer<Void> bake(SpecialModelRenderer.BakingContext context) {
			return new LightAtTheEndSpecialRenderer();
		}

		@Override
		public MapCodec<Unbaked> type() {
			return MAP_CODEC;
		}
	}
}
