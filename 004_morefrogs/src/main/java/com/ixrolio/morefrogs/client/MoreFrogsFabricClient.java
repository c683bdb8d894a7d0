/*
 * Client entry point that links the mod's registered objects to their renderers. It registers the
 * block entity renderer and the special item-model renderer for the end-light block, vanilla frog
 * renderers for all three frogs, a tadpole renderer for each realm, and the model for the super
 * hot water fluid. Everything is read through the registries' get(), so the shared setup must have
 * run first.
 */
package com.ixrolio.morefrogs.client;

import com.ixrolio.morefrogs.Constants;
import com.ixrolio.morefrogs.client.render.LightAtTheEndRenderer;
import com.ixrolio.morefrogs.client.render.LightAtTheEndSpecialRenderer;
import com.ixrolio.morefrogs.client.render.MFTadpoleRenderer;
import com.ixrolio.morefrogs.registry.MFBlockEntities;
import com.ixrolio.morefrogs.registry.MFEntities;
import com.ixrolio.morefrogs.registry.MFFluids;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.FrogRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.resources.model.sprite.Material;

public final class MoreFrogsFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        BlockEntityRenderers.register(MFBlockEntities.LIGHT_AT_THE_END.get(), LightAtTheEndRenderer::new);
        // This maps the special renderer's id to its codec, so that model files naming that id can
        // be decoded into LightAtTheEndSpecialRenderer.
        SpecialModelRenderers.ID_MAPPER.put(
                LightAtTheEndSpecialRenderer.ID,
                LightAtTheEndSpecialRenderer.Unbaked.MAP_CODEC
        );
        // All three custom frogs reuse the vanilla frog renderer unchanged.
        EntityRenderers.register(MFEntities.NETHER_FROG.get(), FrogRenderer::new);
        EntityRenderers.register(MFEntities.END_FROG.get(), FrogRenderer::new);
        EntityRenderers.register(MFEntities.OVERWORLD_FROG.get(), FrogRenderer::new);
        // All tadpoles share one renderer class. The string passed in ("nether", "end" or
        // "overworld") is the only thing that sets the three apart.
        EntityRenderers.register(MFEntities.NETHER_TADPOLE.get(),
                context -> new MFTadpoleRenderer(context, "nether"));
        EntityRenderers.register(MFEntities.END_TADPOLE.get(),
                context -> new MFTadpoleRenderer(context, "end"));
        EntityRenderers.register(MFEntities.OVERWORLD_TADPOLE.get(),
                context -> new MFTadpoleRenderer(context, "overworld"));
        // The still and flowing forms of the fluid are registered together, so both draw with the
        // same model.
        FluidRenderingRegistry.register(
                MFFluids.SUPER_HOT_WATER.get(),
                MFFluids.FLOWING_SUPER_HOT_WATER.get(),
                superHotWaterModel()
        );
    }

    /**
     * The still, flowing and overlay textures are all in the mod's namespace, for example
     * morefrogs:block/super_hot_water_still. The method is package-private and builds a new model
     * on each call.
     */
    static FluidModel.Unbaked superHotWaterModel() {
        return new FluidModel.Unbaked(
                new Material(Constants.id("block/super_hot_water_still")),
                new Material(Constants.id("block/super_hot_water_flow")),
                new Material(Constants.id("block/super_hot_water_overlay")),
                null
        );
    }
}
