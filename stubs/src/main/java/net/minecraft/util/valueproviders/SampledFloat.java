/*
 * Stand-in for Minecraft's SampledFloat: a float that may differ each time it is drawn.
 */
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface SampledFloat {
    float sample(RandomSource random);
}
