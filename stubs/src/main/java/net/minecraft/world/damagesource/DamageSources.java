/*
 * Stand-in for Minecraft's DamageSources: makes the damage sources a world deals, each of its damage
 * type (the types a world knows are kept in a registry of their own).
 */
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);

    public DamageSources() {
        for (ResourceKey<DamageType> key : List.of(DamageTypes.FALL, DamageTypes.PLAYER_ATTACK, DamageTypes.MOB_ATTACK)) {
            damageTypes.add(key.identifier(), new DamageType(key.identifier().getPath()));
        }
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        return damageTypes.get(key).orElseThrow();
    }

    public DamageSource fall() {
        return new DamageSource(type(DamageTypes.FALL), null, null);
    }

    /** A player's hit, dealt by the player itself. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(type(DamageTypes.PLAYER_ATTACK), player, player);
    }

    /** A mob's attack, dealt by the mob itself. */
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(type(DamageTypes.MOB_ATTACK), mob, mob);
    }
}
