/*
 * Block entity renderer of the light at the end: draws the end look on the faces of the block that
 * LightAtTheEndBlockEntity.shouldRenderFace allows, through LightAtTheEndEffect.
 */
package com.ixrolio.morefrogs.client.render;

import com.ixrolio.morefrogs.blocks.entities.LightAtTheEndBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumSet;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public class LightAtTheEndRenderer implements BlockEntityRenderer<LightAtTheEndBlockEntity, LightAtTheEndRenderer.State> {

    public LightAtTheEndRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(LightAtTheEndBlockEntity blockEntity, State state, float partialTick) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick);
        state.faces.clear();
        for (Direction direction : Direction.values()) {
            if (blockEntity.shouldRenderFace(direction)) state.faces.add(direction);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector) {
        LightAtTheEndEffect.submit(state.faces, poseStack, collector);
    }

    /** The faces to draw, read from the block entity. */
    public static class State extends BlockEntityRenderState {
        public final EnumSet<Direction> faces = EnumSet.noneOf(Direction.class);
    }
}
