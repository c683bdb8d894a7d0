/*
 * Stand-in for Minecraft's MobEffects: the game's own effects the mods name.
 */
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers each effect with its particle colour as a built-in holder.
 */
public final class MobEffects {
    public static final Holder<MobEffect> POISON = register("poison", 0x87A363);
    public static final Holder<MobEffect> DARKNESS = register("darkness", 0x292721);

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String name, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(name), new MobEffect(color));
    }
}
