/*
 * Stand-in for Minecraft's StringRepresentable: a value written as a name, and the codec of an enum
 * written so.
 */
package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** Reads an enum constant from its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return json -> {
            String name = json.getAsString();
            for (E value : values.get()) {
                if (value.getSerializedName().equals(name)) return value;
            }
            throw new IllegalArgumentException("Unknown name: " + name);
        };
    }
}
