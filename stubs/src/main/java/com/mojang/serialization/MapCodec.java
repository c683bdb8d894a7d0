/*
 * Stand-in for DataFixerUpper's MapCodec: reads a value from the fields of a JSON object.
 */
package com.mojang.serialization;

import com.google.gson.JsonObject;

@FunctionalInterface
public interface MapCodec<A> {
    A parse(JsonObject fields);

    /** Always the given value, whatever the fields. */
    static <A> MapCodec<A> unit(A value) {
        return fields -> value;
    }
}
