/*
 * Stand-in for Minecraft's Player: the living entity a person plays as.
 */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();

    protected Player(Level level) {
        super(EntityTypes.PLAYER, level);
    }

    public Abilities getAbilities() {
        return abilities;
    }
}
