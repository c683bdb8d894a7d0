/*
 * Stand-in for Blaze3D's VertexFormat: the parts each vertex has, by name.
 */
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> elements) {
}
