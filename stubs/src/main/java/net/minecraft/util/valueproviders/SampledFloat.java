/*
 * Stand-in for Minecraft's SampledFloat: a float that may differ each time it is drawn. Nothing in
 * the stand-in draws one.
 */
package net.minecraft.util.valueproviders;

public interface SampledFloat {
}
