/*
 * Stand-in for Minecraft's ConstantFloat: a SampledFloat that is always the same value.
 */
package net.minecraft.util.valueproviders;

public record ConstantFloat(float value) implements SampledFloat {
    public static ConstantFloat of(float value) {
        return new ConstantFloat(value);
    }
}
