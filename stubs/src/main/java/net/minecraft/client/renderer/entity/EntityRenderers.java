/*
 * Stand-in for Minecraft's EntityRenderers: the renderer provider of each entity type, and the
 * renderers made from them.
 */
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    static {
        // Only these four types get renderers in this stub, unlike Minecraft, which registers one
        // for every vanilla entity type.
        register(EntityTypes.FROG, FrogRenderer::new);
        register(EntityTypes.TADPOLE, TadpoleRenderer::new);
        register(EntityTypes.SLIME, SlimeRenderer::new);
        register(EntityTypes.MAGMA_CUBE, MagmaCubeRenderer::new);
    }

    private EntityRenderers() {
    }

    public static synchronized <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static synchronized Map<EntityType<?>, EntityRenderer<?, ?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }
}
