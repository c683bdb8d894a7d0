/*
 * Stand-in for Blaze3D's VertexFormat: the parts each vertex has. The stand-in renderer fills no
 * vertex buffers, so nothing reads them and it holds none.
 */
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
}
