/*
 * Stand-in for velocityprime's VideoFrame (the mods' maker's media library): one decoded picture in a
 * direct buffer, pixels tightly packed row after row from index 0.
 */
package com.ixrolio.velocityprime.player;

import java.nio.ByteBuffer;

public record VideoFrame(ByteBuffer buffer) {
}
