/*
 * Stand-in for Minecraft's FriendlyByteBuf: the heap buffer packets are written to and read from.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public FriendlyByteBuf() {
        super(ByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }
}
