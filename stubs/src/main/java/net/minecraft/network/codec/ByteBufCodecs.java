/*
 * Stand-in for Minecraft's ByteBufCodecs: the basic wire codecs (var-ints and length-capped UTF-8).
 */
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            return readVarInt(buffer);
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            writeVarInt(buffer, value);
        }
    };

    private ByteBufCodecs() {
    }

    /** A string of at most {@code maxChars} characters, written as its UTF-8 byte count and bytes. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxChars) {
        return new StreamCodec<>() {
            @Override
            public String decode(ByteBuf buffer) {
                int bytes = readVarInt(buffer);
                // Decoding failures throw IllegalStateException here, and an over-long string in
                // encode throws IllegalArgumentException; Minecraft throws Netty's
                // DecoderException and EncoderException, so a catch of those types does not see
                // these.
                if (bytes < 0 || bytes > maxChars * 3) {
                    throw new IllegalStateException("The received string is " + bytes + " bytes, more than " + maxChars * 3);
                }
                if (bytes > buffer.readableBytes()) {
                    throw new IllegalStateException("The received string is " + bytes + " bytes, only " + buffer.readableBytes() + " left");
                }
                String text = buffer.toString(buffer.readerIndex(), bytes, StandardCharsets.UTF_8);
                buffer.skipBytes(bytes);
                if (text.length() > maxChars) {
                    throw new IllegalStateException("The received string is " + text.length() + " characters, more than " + maxChars);
                }
                return text;
            }

            @Override
            public void encode(ByteBuf buffer, String value) {
                if (value.length() > maxChars) {
                    throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxChars + ")");
                }
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                writeVarInt(buffer, bytes.length);
                buffer.writeBytes(bytes);
            }
        };
    }

    static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }
}
