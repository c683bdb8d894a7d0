/*
 * Stand-in for Minecraft's AnimalMakeLove: the behaviour of breeding with a partner of a type.
 */
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;

public class AnimalMakeLove implements BehaviorControl<Animal> {
    private final EntityType<? extends Animal> partnerType;

    public AnimalMakeLove(EntityType<? extends Animal> partnerType) {
        this.partnerType = partnerType;
    }

    @Override
    public String debugString() {
        return "AnimalMakeLove[" + partnerType.getDescriptionId() + "]";
    }
}
