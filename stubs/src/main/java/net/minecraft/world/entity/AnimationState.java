/*
 * Stand-in for Minecraft's AnimationState: whether an animation runs, and since which tick.
 */
package net.minecraft.world.entity;

public class AnimationState {
    private int startTick = -1;

    public void start(int tickCount) {
        startTick = tickCount;
    }

    public void stop() {
        startTick = -1;
    }

    public boolean isStarted() {
        return startTick >= 0;
    }
}
