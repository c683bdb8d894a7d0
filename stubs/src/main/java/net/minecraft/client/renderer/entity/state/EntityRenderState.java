/*
 * Stand-in for Minecraft's EntityRenderState: what an entity renderer reads from its entity before
 * drawing.
 */
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

public class EntityRenderState {
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    /** The block light the entity is drawn with, 0 to 15. */
    public int lightCoords;
    public int outlineColor;
    public final List<Object> shadowPieces = new ArrayList<>();
}
