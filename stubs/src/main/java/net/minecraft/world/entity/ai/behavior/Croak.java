/*
 * Stand-in for Minecraft's Croak: the behaviour of a frog croaking.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.animal.frog.Frog;

public class Croak implements BehaviorControl<Frog> {
    @Override
    public String debugString() {
        return "Croak";
    }
}
