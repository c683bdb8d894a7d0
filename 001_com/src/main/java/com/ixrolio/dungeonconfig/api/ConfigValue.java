package com.ixrolio.dungeonconfig.api;

import java.util.function.Supplier;

/**
 * A mutable value with a default that it can be reset to.
 */
public interface ConfigValue<T> extends Supplier<T> {

    @Override
    T get();

    void set(T value);

    T getDefault();

    String getPath();

    void resetToDefault();

    boolean isDefault();
}
