/*
 * Stand-in for DataFixerUpper's Codec: here it reads a value from the JSON a data file holds.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /** The value the JSON describes; throws IllegalArgumentException on JSON it can't read. */
    A parse(JsonElement json);
}
