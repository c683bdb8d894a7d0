/*
 * Stand-in for Minecraft's SlimeRenderState: a slime's render state, with how squashed it is.
 */
package net.minecraft.client.renderer.entity.state;

public class SlimeRenderState extends LivingEntityRenderState {
    public float squish;
}
