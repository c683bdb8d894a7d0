/*
 * Stand-in for Minecraft's RandomStroll: the behaviour of wandering about at a speed.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.declarative.OneShot;

public final class RandomStroll {
    private RandomStroll() {
    }

    public static OneShot<Mob> stroll(float speedModifier) {
        return new OneShot<>("RandomStroll", speedModifier);
    }
}
