/*
 * Names ten frog variant keys built with Constants.id. A key only points into the FROG_VARIANT
 * registry; the variants are not defined here, so a lookup finds an entry only if one was loaded
 * under that identifier.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.Constants;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.frog.FrogVariant;

public final class MFVariants {
    public static final ResourceKey<FrogVariant> SCULK = key("sculk");
    public static final ResourceKey<FrogVariant> POISON_DART = key("poison_dart");
    public static final ResourceKey<FrogVariant> WOOD = key("wood");
    public static final ResourceKey<FrogVariant> DUSK_AND_DAWN = key("dusk_and_dawn");
    public static final ResourceKey<FrogVariant> INFERNAL = key("infernal");
    public static final ResourceKey<FrogVariant> CRIMSON = key("crimson");
    public static final ResourceKey<FrogVariant> WARPED = key("warped");
    public static final ResourceKey<FrogVariant> SPIRIT = key("spirit");
    public static final ResourceKey<FrogVariant> PURPUR = key("purpur");
    public static final ResourceKey<FrogVariant> ENDER = key("ender");

    private MFVariants() {
    }

    /**
     * For example, key("sculk") gives the ResourceKey for Constants.id("sculk") in
     * Registries.FROG_VARIANT.
     */
    private static ResourceKey<FrogVariant> key(String name) {
        return ResourceKey.create(Registries.FROG_VARIANT, Constants.id(name));
    }
}
