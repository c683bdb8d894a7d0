/*
 * Stand-in for OneConfig's PolyColor (another mod, org.polyfrost): an ARGB colour with its chroma (colour
 * cycling) setting and speed, as a colour property holds it.
 */
package org.polyfrost.compose.render;

public final class PolyColor {
    private final int argb;
    private final boolean chroma;
    private final float chromaSpeed;

    public PolyColor(int argb, boolean chroma, float chromaSpeed) {
        this.argb = argb;
        this.chroma = chroma;
        this.chromaSpeed = chromaSpeed;
    }

    /** The colour as set, without chroma applied. */
    public int getRawArgb() {
        return argb;
    }

    public boolean getChroma() {
        return chroma;
    }

    public float getChromaSpeed() {
        return chromaSpeed;
    }
}
