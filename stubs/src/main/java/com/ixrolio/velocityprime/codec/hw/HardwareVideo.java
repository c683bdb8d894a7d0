/*
 * Stand-in for velocityprime's HardwareVideo (the mods' maker's media library): the decoding runs in ffmpeg
 * without a hardware decoder, so the status says it is off.
 */
package com.ixrolio.velocityprime.codec.hw;

public final class HardwareVideo {
    private HardwareVideo() {
    }

    public static String status() {
        return "off (ffmpeg decodes on the CPU)";
    }
}
