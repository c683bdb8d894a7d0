/*
 * Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type, made from the
 * registered providers when first asked for.
 */
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public class EntityRenderDispatcher {
    private @Nullable Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

    public synchronized Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        // Built on first use here, unlike Minecraft, which builds renderers on resource reload; an
        // unregistered type throws instead of giving null.
        if (renderers == null) renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        return renderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        EntityRenderer<?, ?> renderer = renderers().get(entity.getType());
        if (renderer == null) throw new IllegalStateException("No renderer for " + entity.getType().getDescriptionId());
        return (EntityRenderer<? super T, ?>) renderer;
    }
}
