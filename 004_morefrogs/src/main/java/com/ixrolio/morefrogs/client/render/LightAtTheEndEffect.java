package com.ixrolio.morefrogs.client.render;

import com.ixrolio.morefrogs.Constants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.AbstractEndPortalRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.util.Util;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws the end sky/portal shader onto the faces of a unit cube, submitted as custom geometry.
 */
public final class LightAtTheEndEffect {
	// The end portal textures drawn through our own pipeline and core shader.
	public static final RenderPipeline PIPELINE = RenderPipeline.builder()
			.withLocation(Constants.id("pipeline/light_at_the_end"))
			.withBindGroupLayout(BindGroupLayouts.GLOBALS)
			.withBindGroupLayout(BindGroupLayouts.PROJECTION)
			.withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
			.withBindGroupLayout(BindGroupLayouts.FOG)
			.withVertexShader(Constants.id("core/light_at_the_end"))
			.withFragmentShader(Constants.id("core/light_at_the_end"))
			.withShaderDefine("PORTAL_LAYERS", 16)
			.withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER1)
			.withVertexBinding(0, DefaultVertexFormat.POSITION)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withColorTargetState(ColorTargetState.DEFAULT)
			.withDepthStencilState(DepthStencilState.DEFAULT)
			.build();

	public static final RenderType RENDER_TYPE = RenderType.create(
			"morefrogs_light_at_the_end",
			RenderSetup.builder(PIPELINE)
					.withTexture("Sampler0", AbstractEndPortalRenderer.END_SKY_LOCATION)
					.withTexture("Sampler1", AbstractEndPortalRenderer.END_PORTAL_LOCATION)
					.createRenderSetup());

	// The cube is pushed slightly outward on every side.
	private static final float OUTSET = 0.0015F;
	private static final Vector3fc FROM = new Vector3f(-OUTSET);
	private static final Vector3fc TO = new Vector3f(1.0F + OUTSET);

	// The four corners of each face, taken from vanilla's face table.
	private static final Map<Direction, List<Vector3fc>> FACES = Util.makeEnumMap(Direction.class, direction -> {
		FaceInfo face = FaceInfo.fromFacing(direction);

		return List.of(
				face.getVertexInfo(0).select(FROM, TO),
				face.getVertexInfo(1).select(FROM, TO),
				face.getVertexInfo(2).select(FROM, TO),
				face.getVertexInfo(3).select(FROM, TO));
	});

	public static final List<Direction> ALL_FACES = List.of(Direction.values());

	private static final long RETRY_AFTER_FAILURE_MS = 5000L;

	private LightAtTheEndEffect() {
	}

	/** Time of the last failed pipeline lookup, or -1 if the last lookup succeeded. */
	private static long failedAt = -1L;

	/**
	 * Whether the pipeline can be compiled. After a failure, reports unavailable without retrying
	 * until {@link #RETRY_AFTER_FAILURE_MS} has passed.
	 */
	public static boolean isAvailable() {
		if (failedAt >= 0L && Util.getMillis() - failedAt < RETRY_AFTER_FAILURE_MS) {
			return false;
		}

		boolean available;

		try {
			available = RenderSystem.getCompiledPipelineNullable(PIPELINE) != null;
		} catch (RuntimeException exception) {
			available = false;
		}

		failedAt = available ? -1 : Util.getMillis();

		return available;
	}

	public static void submit(Collection<Direction> faces, PoseStack poseStack, SubmitNodeCollector collector) {
		if (faces.isEmpty() || !isAvailable()) {
			return;
		}

		collector.submitCustomGeometry(poseStack, RENDER_TYPE, (pose, buffer) -> {
			for (Direction face : faces) {
				for (Vector3fc vertex : FACES.get(face)) {
					buffer.addVertex(pose, vertex);
				}
			}
		});
	}

	/** Every corner vertex of every face. */
	public static void extents(Consumer<Vector3fc> output) {
		FACES.values().forEach(vertices -> vertices.forEach(output));
	}
}
