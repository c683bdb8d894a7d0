/*
 * Stand-in for Minecraft's ContextKey: names one value of a context, such as a loot context.
 */
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
