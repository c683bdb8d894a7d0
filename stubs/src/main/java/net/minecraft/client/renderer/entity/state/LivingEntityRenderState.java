/*
 * Stand-in for Minecraft's LivingEntityRenderState: the render state of a living entity (its turn,
 * walk, age and scale).
 */
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float ageInTicks;
    public float scale = 1.0F;
}
