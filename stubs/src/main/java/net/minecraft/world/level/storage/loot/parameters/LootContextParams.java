/*
 * Stand-in for Minecraft's LootContextParams: the loot context values the mods read.
 */
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class LootContextParams {
    /** The entity whose loot this is, e.g. the mob that died. */
    public static final ContextKey<Entity> THIS_ENTITY = new ContextKey<>(Identifier.withDefaultNamespace("this_entity"));
    public static final ContextKey<DamageSource> DAMAGE_SOURCE = new ContextKey<>(Identifier.withDefaultNamespace("damage_source"));

    private LootContextParams() {
    }
}
