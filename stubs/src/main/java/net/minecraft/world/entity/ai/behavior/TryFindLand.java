/*
 * Stand-in for Minecraft's TryFindLand: the behaviour of heading for land from water.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;

public final class TryFindLand {
    private TryFindLand() {
    }

    public static OneShot<Mob> create(int range, float speedModifier) {
        return new OneShot<>("TryFindLand", range, speedModifier);
    }
}
