/*
 * Stand-in for Minecraft's UniformInt: a range whole numbers are picked evenly from. Nothing in the
 * stand-in picks one, so it holds the range, shown as [MIN-MAX].
 */
package net.minecraft.util.valueproviders;

public final class UniformInt {
    private final int minInclusive;
    private final int maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static UniformInt of(int minInclusive, int maxInclusive) {
        if (maxInclusive < minInclusive) throw new IllegalArgumentException("max must be at least min");
        return new UniformInt(minInclusive, maxInclusive);
    }

    @Override
    public String toString() {
        return "[" + minInclusive + "-" + maxInclusive + "]";
    }
}
