/*
 * Stand-in for Minecraft's FaceInfo: the four corners of each face of a box, each corner picking
 * the low or high end of the box on every axis.
 */
package net.minecraft.client.renderer;

import net.minecraft.core.Direction;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public enum FaceInfo {
    DOWN(corner(0, 0, 1), corner(0, 0, 0), corner(1, 0, 0), corner(1, 0, 1)),
    UP(corner(0, 1, 0), corner(0, 1, 1), corner(1, 1, 1), corner(1, 1, 0)),
    NORTH(corner(1, 1, 0), corner(1, 0, 0), corner(0, 0, 0), corner(0, 1, 0)),
    SOUTH(corner(0, 1, 1), corner(0, 0, 1), corner(1, 0, 1), corner(1, 1, 1)),
    WEST(corner(0, 1, 0), corner(0, 0, 0), corner(0, 0, 1), corner(0, 1, 1)),
    EAST(corner(1, 1, 1), corner(1, 0, 1), corner(1, 0, 0), corner(1, 1, 0));

    private final VertexInfo[] infos;

    FaceInfo(VertexInfo... infos) {
        this.infos = infos;
    }

    public static FaceInfo fromFacing(Direction direction) {
        return values()[direction.ordinal()];
    }

    public VertexInfo getVertexInfo(int index) {
        return infos[index];
    }

    private static VertexInfo corner(int x, int y, int z) {
        return new VertexInfo(x == 1, y == 1, z == 1);
    }

    /** One corner: on each axis, the high end of the box or the low one. */
    public record VertexInfo(boolean maxX, boolean maxY, boolean maxZ) {
        public Vector3fc select(Vector3fc from, Vector3fc to) {
            return new Vector3f(maxX ? to.x() : from.x(), maxY ? to.y() : from.y(), maxZ ? to.z() : from.z());
        }
    }
}
