/*
 * Stand-in for Minecraft's FrogRenderState: a frog's render state, its texture and animations.
 */
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.AnimationState;

public class FrogRenderState extends LivingEntityRenderState {
    public boolean isSwimming;
    public Identifier texture;
    public final AnimationState jumpAnimationState = new AnimationState();
    public final AnimationState croakAnimationState = new AnimationState();
    public final AnimationState tongueAnimationState = new AnimationState();
    public final AnimationState swimIdleAnimationState = new AnimationState();
}
