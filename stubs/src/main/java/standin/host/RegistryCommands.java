/*
 * Part of the stand-in host: console commands that show what the game and the mods registered:
 * a registry's ids, a creative tab's items, an entity type's default attributes, and on the client
 * the renderers and JEI.
 */
package standin.host;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * Registers console commands that list a registry's ids, a creative tab's items and an entity
 * type's default attributes, and on the client also the registered renderers and JEI. register
 * picks one executor for all of them: on the client each command is queued onto the Minecraft
 * client thread through execute, and otherwise it runs at once on the calling thread. Each command
 * parses its own argument text and prints through Console.out, with a "No ..." line when the id
 * matches nothing.
 */
public final class RegistryCommands {
    private RegistryCommands() {
    }

    static void register(boolean client) {
        Executor thread = client ? task -> Minecraft.getInstance().execute(task) : Runnable::run;
        Console.register("registry", "NAME [NAMESPACE]", thread, RegistryCommands::registry);
        Console.register("tab", "ID", thread, RegistryCommands::tab);
        Console.register("attributes", "ENTITY", thread, RegistryCommands::attributes);
        if (!client) return;
        Console.register("renderers", "", thread, args -> renderers());
        Console.register("jei", "[CATEGORY]", thread, JeiRuntime::command);
    }

    /** The ids in a registry (built-in or from data), or those in one namespace. */
    private static void registry(String args) {
        String[] parts = args.split("\\s+");
        Identifier name = Identifier.parse(parts[0]);
        Registry<?> registry = RegistryDataLoader.load().registries().filter(r -> r.key().identifier().equals(name)).findFirst().orElse(null);
        if (registry == null) {
            Console.out("No registry " + name);
            return;
        }
        List<String> ids = registry.keySet().stream().filter(id -> parts.length < 2 || id.getNamespace().equals(parts[1])).map(Identifier::toString).toList();
        Console.out("Registry " + name + (parts.length < 2 ? "" : " in " + parts[1]) + ": " + ids.size() + " entries: " + String.join(", ", ids));
    }

    /** A creative tab's title, icon and items, with their names. */
    private static void tab(String args) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.parse(args));
        if (tab == null) {
            Console.out("No creative tab " + args);
            return;
        }
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<String> items = new ArrayList<>();
        for (ItemStack stack : tab.getDisplayItems()) items.add(BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getItem().getName().getString() + "\"");
        Console.out("Creative tab " + args + " \"" + tab.getDisplayName().getString() + "\", icon " + BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem())
                + ": " + items.size() + " items: " + String.join(", ", items));
    }

    /** The default attributes of an entity type. */
    private static void attributes(String args) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(args));
        AttributeSupplier supplier = type == null ? null : DefaultAttributes.getSupplier(type);
        if (supplier == null) {
            Console.out("No default attributes for " + args);
            return;
        }
        List<String> values = new ArrayList<>();
        for (Map.Entry<Holder<Attribute>, Double> entry : supplier.baseValues().entrySet()) {
            values.add(BuiltInRegistries.ATTRIBUTE.getKey(entry.getKey().value()) + "=" + entry.getValue());
        }
        Console.out("Attributes of " + args + " \"" + type.getDescription().getString() + "\": " + String.join(", ", values));
    }

    /** Every renderer registered: entity, block entity, special item model and fluid model. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void renderers() {
        for (Map.Entry<EntityType<?>, EntityRenderer<?, ?>> entry : Minecraft.getInstance().getEntityRenderDispatcher().renderers().entrySet()) {
            EntityRenderer<?, ?> renderer = entry.getValue();
            Identifier texture = renderer instanceof LivingEntityRenderer living ? living.getTextureLocation((LivingEntityRenderState) living.createRenderState()) : null;
            Console.out("Entity renderer " + BuiltInRegistries.ENTITY_TYPE.getKey(entry.getKey()) + ": " + renderer.getClass().getSimpleName()
                    + (texture == null ? "" : ", texture " + texture));
        }
        BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context()).forEach((type, renderer) ->
                Console.out("Block entity renderer " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type) + ": " + renderer.getClass().getSimpleName()));
        SpecialModelRenderers.ID_MAPPER.forEach((id, codec) -> {
            SpecialModelRenderer<?> renderer = codec.parse(new JsonObject()).bake(new SpecialModelRenderer.BakingContext() { });
            Console.out("Special model renderer " + id + ": " + (renderer == null ? "none" : renderer.getClass().getSimpleName()));
        });
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            FluidModel.Unbaked model = FluidRenderingRegistry.get(fluid);
            if (model == null) continue;
            Console.out("Fluid model " + BuiltInRegistries.FLUID.getKey(fluid) + ": still " + model.stillMaterial().texture() + ", flowing "
                    + model.flowingMaterial().texture() + ", overlay " + (model.overlayMaterial() == null ? "none" : model.overlayMaterial().texture()));
        }
    }
}
