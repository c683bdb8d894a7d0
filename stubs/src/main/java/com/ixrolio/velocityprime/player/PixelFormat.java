/*
 * Stand-in for velocityprime's PixelFormat (the mods' maker's media library): the byte order of a decoded
 * frame; its lowercase name is ffmpeg's -pix_fmt.
 */
package com.ixrolio.velocityprime.player;

public enum PixelFormat {
    RGBA
}
