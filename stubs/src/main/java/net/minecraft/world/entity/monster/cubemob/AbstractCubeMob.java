/*
 * Stand-in for Minecraft's AbstractCubeMob: a slime-like mob, which comes in sizes.
 */
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractCubeMob extends Mob {
    private int size = 1;

    protected AbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Level level) {
        super(type, level);
    }

    /**
     * Stores the size only and ignores resetHealth, unlike Minecraft, which clamps the size and
     * adjusts attributes.
     */
    public void setSize(int size, boolean resetHealth) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
