/*
 * Stand-in for Minecraft's FrogVariants: the keys of the game's own frog variants.
 */
package net.minecraft.world.entity.animal.frog;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only keys: Minecraft's FrogVariants also registers these three variants at bootstrap.
 */
public final class FrogVariants {
    public static final ResourceKey<FrogVariant> TEMPERATE = key("temperate");
    public static final ResourceKey<FrogVariant> WARM = key("warm");
    public static final ResourceKey<FrogVariant> COLD = key("cold");

    private FrogVariants() {
    }

    private static ResourceKey<FrogVariant> key(String name) {
        return ResourceKey.create(Registries.FROG_VARIANT, Identifier.withDefaultNamespace(name));
    }
}
